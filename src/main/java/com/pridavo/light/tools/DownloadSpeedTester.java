/*
 * Measures download speed by streaming one large file on two worker threads and broadcasting the
 * byte count of each chunk read as a local progress event. The chunk size is the static blockSize,
 * which adjustBlockSize may change mid-download; each task uses the new size from its next buffer.
 * stop clears the shared running flag and interrupts the pool, while I/O failures, including
 * one-second connect or read timeouts, broadcast errorAction.
 */
package com.pridavo.light.tools;

import android.content.Intent;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pridavo.util.AppInfo;
import com.pridavo.util.AppUtils;
import com.pridavo.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadSpeedTester {
    public static final String progressAction = AppInfo.packageName + ".download_progress_change";
    public static final String errorAction = AppInfo.packageName + ".download_error";
    /**
     * Shared by all instances and by both tasks.
     */
    public static Long blockSize = 1024L;
    private static final Long maxBlockSize = 1048576L;
    /**
     * The file both downloads fetch; tests point it at this machine.
     */
    public static String url = "http://speedtest.tele2.net/1GB.zip";
    private final ExecutorService executor;
    private volatile boolean running;

    public DownloadSpeedTester() {
        executor = Executors.newFixedThreadPool(2);
        running = false;
    }

    /**
     * Not reusable after stop, because the pool is shut down by then and would reject these tasks.
     */
    public void start() {
        running = true;
        executor.execute(new DownloadTask());
        executor.execute(new DownloadTask());
    }

    /**
     * Below 6 the size is kept; otherwise it is delta / 3 KiB with integer division, e.g. 10 gives
     * 3 × 1024 = 3072 bytes, and 6000 would give 2,048,000, which is clamped to 1,048,576.
     */
    public void adjustBlockSize(long delta) {
        if (delta >= 6) {
            blockSize = delta / 3L * 1024L;
        }
        if (blockSize > maxBlockSize) {
            blockSize = maxBlockSize;
        }
    }


    public void stop() {
        running = false;
        executor.shutdownNow();
    }

    private class DownloadTask implements Runnable {
        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(1, TimeUnit.SECONDS);
            client.setReadTimeout(1, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            InputStream inputStream = null;
            try {
                Response response = client.newCall(request).execute();
                inputStream = response.body().byteStream();
                byte[] buffer = new byte[blockSize.intValue()];
                int read;
                // read runs before running is checked, so a stopped task finishes its current read
                // first.
                while ((read = inputStream.read(buffer)) != -1 && running) {
                    Intent intent = new Intent(progressAction);
                    intent.putExtra("block_size", read);
                    AppUtils.sendLocalBroadcast(intent);
                    buffer = new byte[blockSize.intValue()];
                    // At the 1 MiB cap each chunk is followed by a 200 ms pause.
                    if (buffer.length == maxBlockSize)
                        Thread.sleep(200);
                }
            } catch (Exception e) {
                // An InterruptedException from the pause after stop is only logged and sends no
                // error broadcast.
                Logger.printStackTrace(e);
                if (e instanceof IOException) {
                    Intent intent = new Intent(errorAction);
                    AppUtils.sendLocalBroadcast(intent);
                }

            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
            }
        }
    }

}
