package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Locale;

/**
 * The device's own IPv4 address on the local network, as the Wi-Fi connection reports it (the
 * remote control server binds to it and the LAN scan walks its /24), and the log lines of the
 * transport backend.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    /**
     * The address of the Wi-Fi connection as dotted text, or "" when there is none (no Wi-Fi
     * service, not connected, or address 0).
     */
    public static String getLocalIpAddress() {
        Context context = applicationContext();
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return "";
        }
        // WifiInfo gives the address as an int in network (little-endian) byte order.
        int ip = info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The address the remote control server binds to: the same Wi-Fi address. */
    public static String getIpAddress() {
        return getLocalIpAddress();
    }

    public static void debug(String tag, String format, Object arg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg));
        }
    }

    public static void info(String tag) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, tag);
        }
    }

    public static void error(String tag, String message, Throwable error) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, error);
        }
    }

    /** The running application, taken from the process's ActivityThread (null outside an app). */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
