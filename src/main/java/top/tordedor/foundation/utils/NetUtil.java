/*
 * Tells whether the active network uses Wi-Fi by asking the connectivity service for that
 * network's capabilities, answering false when the service, the network or its capabilities are
 * missing.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Facts about the current network connection.
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * @return whether the active network goes over Wi-Fi
     */
    public static boolean isWifiConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        // Capabilities may list several transports, and Wi-Fi only needs to be one of them.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
