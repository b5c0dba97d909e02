/*
 * Watches network connectivity by registering a broadcast receiver for connectivity changes on the
 * application context as soon as an instance is built. Each broadcast re-queries the active
 * network and passes the resulting connected flag to every registered listener. Listeners live in
 * a copy-on-write set, so adding or removing one during a broadcast leaves the loop in progress on
 * its snapshot. destroy clears the listeners and unregisters the receiver.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.util.DebugLog;

public class NetworkConnectionChecker {

    private final ConnectivityManager connectivityManager;
    private final Context appContext;
    /**
     * Guards against registering or unregistering the receiver twice, since the platform rejects
     * unregistering a receiver that is not registered.
     */
    private boolean registered;
    private final Set<NetworkListener> listeners;
    private final ConnectivityReceiver receiver;
    private String tag = NetworkConnectionChecker.class.getCanonicalName();

    public interface NetworkListener {
        void onConnectivityChanged(boolean connected);
    }

    public NetworkConnectionChecker(Context context) {
        // Registration goes through the application context, so the receiver is not tied to the
        // lifetime of the context passed in.
        appContext = context.getApplicationContext();
        listeners = new CopyOnWriteArraySet<>();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver);
    }

    private void registerReceiver(ConnectivityReceiver connectivityReceiver) {
        if (!registered) {
            appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    private void unregisterReceiver(ConnectivityReceiver connectivityReceiver) {
        if (registered) {
            appContext.unregisterReceiver(connectivityReceiver);
            registered = false;
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The active network info is null when no network is active, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored; the state is re-read from the connectivity manager
            // on each broadcast.
            boolean connected = isNetworkConnected();
            for (NetworkListener listener : listeners) {
                listener.onConnectivityChanged(connected);
            }
        }
    }

    public boolean hasListener(NetworkListener listener) {
        return listeners.contains(listener);
    }

    /**
     * The constructor is the only place that registers, so a destroyed instance cannot be made to
     * listen again.
     */
    public void destroy() {
        DebugLog.logDebug("NetworkConnectionChecker destroy");
        listeners.clear();
        unregisterReceiver(receiver);
    }

    public void addListener(NetworkListener listener) {
        DebugLog.logDebug("register network listener");
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        DebugLog.logDebug("unregister network listener");
        listeners.remove(listener);
    }
}
