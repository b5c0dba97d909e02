/*
 * Static network settings read through getters: both timeouts start at 30000 and the proxy starts
 * null.
 */
package app.network;

import java.net.Proxy;

public abstract class NetworkConfig {
    private static int connectTimeout = 30000;
    private static Proxy proxy;
    private static int readTimeout = 30000;

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static Proxy getProxy() {
        return proxy;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }
}
