package com.pridavo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridavo.app.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network state, ping time and the mobile data switch.
 */
public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    private static final Pattern PING_TIME = Pattern.compile("time[=<]([0-9.]+) ?ms");
    private static final int TIMEOUT_SECONDS = 2;

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Round-trip time to the host in ms (the mean of count pings), or 0 when the host can't be
     * reached. Uses the system ping; where that can't run, times a TCP connect to port 80.
     * Blocks, so call it off the main thread.
     */
    public static int getPingTime(String host, int count) {
        int time = ping(host, count);
        if (time > 0) {
            return time;
        }
        return connectTime(host);
    }

    private static int ping(String host, int count) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count),
                    "-W", String.valueOf(TIMEOUT_SECONDS), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            double total = 0;
            int replies = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = PING_TIME.matcher(line);
                if (m.find()) {
                    total += Double.parseDouble(m.group(1));
                    replies++;
                }
            }
            process.waitFor();
            if (replies == 0) {
                return 0;
            }
            // At least 1, since 0 means failure.
            return (int) Math.max(1, Math.round(total / replies));
        } catch (Exception e) {
            Logger.debug(TAG, "ping failed: " + e);
            return 0;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static int connectTime(String host) {
        Socket socket = new Socket();
        try {
            InetAddress address = InetAddress.getByName(host);
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(address, 80), TIMEOUT_SECONDS * 1000);
            long ms = (System.nanoTime() - start) / 1000000;
            return (int) Math.max(1, ms);
        } catch (Exception e) {
            Logger.debug(TAG, "connect failed: " + e);
            return 0;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Whether mobile data is switched on; false when that can't be read.
     */
    public static boolean isMobileDataEnabled() {
        Context context = App.getApplication();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.isDataEnabled();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            Logger.debug(TAG, "isMobileDataEnabled: " + e);
            return false;
        }
    }

    /**
     * Switches mobile data through the framework's hidden setter. Only apps the system allows to
     * do so succeed; anywhere else this does nothing.
     */
    public static void setMobileDataEnabled(boolean enabled) {
        Context context = App.getApplication();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method method = TelephonyManager.class.getMethod("setDataEnabled", boolean.class);
                method.invoke(tm, enabled);
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                method.setAccessible(true);
                method.invoke(cm, enabled);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "setMobileDataEnabled: " + e);
        }
    }
}
