/*
 * Tracks the state of Wi-Fi and Ethernet networks through ConnectivityManager callbacks and pushes
 * each change to native code. All state is static: one list of named callbacks shared by every
 * caller, and one native context that is sent with every change. getNetworkNames and
 * getNetworkState read this list on demand, while the callbacks update it as the system reports
 * changes.
 */
package tv.caldalin.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

class NetworkUtil {
    /**
     * Keeps the latest state of one named network; each system callback updates it and reports it,
     * together with the current native context, to native code.
     */
    public static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        private String networkName;
        private int state;

        /**
         * Every network starts as 0 until the system reports it.
         */
        private NetworkStateCallback(int transport, String name) {
            networkName = name;
            state = 0;
        }

        @Override
        public void onAvailable(Network network) {
            state = 1;
            nativeOnNetStateChanged(nativeContext, networkName, state, 0);
        }

        @Override
        public void onLost(Network network) {
            state = 3;
            nativeOnNetStateChanged(nativeContext, networkName, state, 0);
        }

        @Override
        public void onUnavailable() {
            state = 0;
            nativeOnNetStateChanged(nativeContext, networkName, state, 0);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            state = 2;
            // Only this transition passes a non-zero delay, the time the system expects the
            // network to last.
            nativeOnNetStateChanged(nativeContext, networkName, state, maxMsToLive);
        }
    }

    // States reported to native code: 0 unavailable, 1 available, 2 losing, 3 lost
    private static long nativeContext = 0;
    private static ArrayList<NetworkStateCallback> networkCallbacks =
        new ArrayList<NetworkStateCallback>();

    public static List<String> getNetworkNames() {
        List<String> result = new ArrayList<String>();
        for (NetworkStateCallback cb: networkCallbacks) {
            result.add(cb.networkName);
        }
        return result;
    }

    /**
     * Returns the state of the first callback with this name, or 0 when the name is unknown.
     */
    public static int getNetworkState(String networkName) {
        for (NetworkStateCallback cb: networkCallbacks) {
            if (cb.networkName.equals(networkName)) {
                return cb.state;
            }
        }
        return 0;
    }

    /**
     * The transport values 1 and 3 match NetworkCapabilities.TRANSPORT_WIFI and
     * TRANSPORT_ETHERNET; each call appends two more callbacks to the shared list.
     */
    public static void registerNetworkCallbacks(Context context) {
        registerNetwork(context, 1, "WIFI");
        registerNetwork(context, 3, "ETHERNET");
    }

    private static void registerNetwork(Context context, int transport, String name) {
        NetworkStateCallback cb = new NetworkStateCallback(transport, name);
        // Added before the request, so the name is listed with state 0 even when there is no
        // context or connectivity service.
        networkCallbacks.add(cb);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(transport);
        if (context != null) {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Callbacks that fire before setNativeContext is called report with context 0.
                cm.requestNetwork(builder.build(), cb);
            }
        }
    }

    public static void setNativeContext(long nativeContext) {
        NetworkUtil.nativeContext = nativeContext;
    }

    private static native void nativeOnNetStateChanged(long nativeContext, String networkName, int newState, int delay);
}
