/*
 * Hands out sockets from the platform default SocketFactory, each configured before return:
 * keep-alive as set (on by default), the read timeout in soTimeout, and Nagle's algorithm left on
 * by setTcpNoDelay(false). Setters affect only sockets created afterwards, and the socket field
 * keeps just the most recent one.
 */
package socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

import app.util.DebugLog;

public class KeepAliveSocketFactory extends SocketFactory {

    private int soTimeout = 90000;//90 seconds
    private Socket socket;
    private boolean keepAlive = true;

    private SocketFactory getDelegate() {
        return SocketFactory.getDefault();
    }

    /**
     * A SocketException from any setter propagates out of the createSocket call after the socket
     * already exists.
     */
    private void configureSocket(Socket socket) throws SocketException {
        DebugLog.logDebug("Setting socket keepAlive :"+keepAlive);
        socket.setKeepAlive(keepAlive);
        DebugLog.logDebug("Setting socket timeout :"+ soTimeout);
        socket.setSoTimeout(soTimeout);
        socket.setTcpNoDelay(false);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public Socket createSocket() throws IOException {
        socket = SocketFactory.getDefault().createSocket();
        configureSocket(socket);
        return socket;
    }

    /**
     * Seconds become milliseconds, e.g. 30 gives 30000; 0 lets reads wait without limit, and a
     * product past Integer.MAX_VALUE wraps negative, which setSoTimeout rejects.
     */
    public void setTimeoutSeconds(int timeoutSeconds){
       soTimeout = timeoutSeconds *1000;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        socket =  getDelegate().createSocket(host, port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        socket = getDelegate().createSocket(host, port, localHost, localPort);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        socket = getDelegate().createSocket(host, port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        socket = getDelegate().createSocket(address, port, localAddress, localPort);
        configureSocket(socket);
        return socket;
    }

}
