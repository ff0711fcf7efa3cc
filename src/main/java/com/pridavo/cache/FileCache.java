/*
 * Stores one response per request as a text file in the app cache directory. Subclasses set the
 * URL, body, method and timeout through the chained setters, then use exists, isExpired, read and
 * write. Each file method resolves the same lazily built File, named by the hash of URL plus body.
 * Errors are logged and swallowed: read returns null and write leaves the file as it was.
 */
package com.pridavo.cache;

import com.squareup.okhttp.Request;
import com.pridavo.util.AppInfo;
import com.pridavo.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class FileCache {

    protected String url;
    protected String body;
    /**
     * Read timeout in seconds, applied by HttpCache when it fetches.
     */
    protected int timeout = 8;
    // 1 sends the body as POST, any other value sends a plain GET
    protected int method = 1;
    protected Request request;
    private File file;

    public FileCache setUrl(String url) {
        this.url = url;
        return this;
    }

    public FileCache setBody(String body) {
        this.body = body;
        return this;
    }

    public FileCache setMethod(int method) {
        this.method = method;
        return this;
    }

    public FileCache setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Returns the whole file as one string, or null when the file is missing or cannot be read.
     */
    public String read() {
        FileReader fileReader = null;
        try {
            prepareFile();
            fileReader = new FileReader(file);
            StringBuilder sb = new StringBuilder();
            char[] tmpBuffer = new char[1024];
            int n;
            while ((n = fileReader.read(tmpBuffer)) != -1) {
                sb.append(String.valueOf(tmpBuffer, 0, n));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Replaces the entire file content with the given text.
     */
    protected void write(String body) {
        FileWriter fileWriter = null;
        try {
            prepareFile();
            fileWriter = new FileWriter(file);
            fileWriter.write(body);
            fileWriter.flush();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (fileWriter != null)
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
        }

    }

    /**
     * The limit exp is in milliseconds: a file written 90 s ago with exp 60000 gives 90000 >
     * 60000, so it is expired. A missing file reports 0 as its time, so it counts as expired for
     * any limit below the current time.
     */
    public boolean isExpired(long exp) {
        prepareFile();
        return System.currentTimeMillis() - file.lastModified() > exp;
    }

    public long getLastModified() {
        prepareFile();
        return file.lastModified();
    }

    public boolean exists() {
        prepareFile();
        return file.exists();
    }

    private void prepareFile() {
        // The cache key is the hash of the URL and any body, so posts of other bodies keep their
        // own files. The URL and body must be set before any file method is called.
        if (file == null) file = new File(AppInfo.cacheDir, (body == null ? url : url + body).hashCode() + "");
    }
}
