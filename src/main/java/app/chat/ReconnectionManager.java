/*
 * Retries a lost chat connection on one background thread, driven by connection callbacks and
 * network changes. A clean close sets the closed flag and stops retries. An error close other than
 * a stream conflict cancels any pending task and submits a fresh ReconnectTask, and so does
 * regaining the network. The task counts a delay down one second at a time, notifies the chat
 * service's listeners each second, then calls reconnect, repeating while shouldReconnect holds.
 */
package app.chat;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

import app.util.DebugLog;

public class ReconnectionManager extends AbstractConnectionListener implements NetworkConnectionChecker.NetworkListener {

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future reconnectFuture;
    /**
     * Set by a clean close or a conflict; cleared again by any other error close.
     */
    private boolean closed = false;

    ReconnectionManager() {
    }

    private boolean shouldReconnect() {
        ChatService chatService = ChatService.getInstance();
        // A retry needs three things: this manager not closed, the service disconnected, and
        // reconnection allowed.
        return !closed && (!chatService.isConnected() && chatService.isReconnectionAllowed());
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        DebugLog.logDebug("connectivityChanged to " + connected);
        if (shouldReconnect() && connected) {
            // Cancelling interrupts a running task, so the single-thread executor is free to start
            // the new one instead of queueing it behind the old loop.
            cancelReconnect();
            startReconnect();
        }
    }

    public void destroy() {
        DebugLog.logDebug("QBReconnectionManager destroy");
        // shutdown lets a task that is already running finish rather than interrupting it.
        executor.shutdown();
    }

    @Override
    public void connectionClosed() {
        closed = true;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // A clean close or a conflict stops retries; any other error close re-enables them.
        closed = false;
        if (e instanceof XMPPException.StreamErrorException) {
            StreamError streamError = ((XMPPException.StreamErrorException) e).getStreamError();
            StreamError.Condition error = streamError.getCondition();
            if (StreamError.Condition.conflict == error) {
                closed = true;
                return;
            }
        }
        if (shouldReconnect()) {
            cancelReconnect();
            startReconnect();
        }
    }

    protected void notifyReconnectingIn(int seconds) {
        if (shouldReconnect()) {
            for (ReconnectionListener listener : ChatService.getInstance().getConnectionListeners()) {
                listener.reconnectingIn(seconds);
            }
        }
    }

    protected void notifyReconnectionFailed(Exception e) {
        if (ChatService.getInstance().isReconnectionAllowed()) {
            for (ReconnectionListener listener : ChatService.getInstance().getConnectionListeners()) {
                listener.reconnectionFailed(e);
            }
        }
    }

    protected synchronized void startReconnect() {
        reconnectFuture = executor.submit(new ReconnectTask());
    }

    synchronized void cancelReconnect() {
        if (reconnectFuture != null) {
            reconnectFuture.cancel(true);
        }
    }


    class ReconnectTask implements Runnable {
        private int multiplier = new Random().nextInt(11) + 5;//from 5 to 15
        private int attempts = 0;

        /**
         * Attempts 1 to 7 wait 10 s, attempts 8 to 13 wait 6 times the multiplier, and later
         * attempts wait 30 times the multiplier; with a multiplier of 8 that gives 10, 48 and then
         * 240 seconds.
         */
        private int nextDelay() {
            attempts++;
            if (attempts > 13) {
                return 30 * multiplier;
            } else if (attempts > 7) {
                return 6 * multiplier;
            } else {
                return 10; //10 sec
            }
        }

        @Override
        public void run() {
            DebugLog.logDebug("Starting reconnect");

            while (shouldReconnect() && !Thread.currentThread().isInterrupted()) {
                int remainingSeconds = nextDelay();

                while (shouldReconnect() && remainingSeconds > 0 && !Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                        remainingSeconds--;
                        // Listeners see the seconds left after each tick, ending at 0 just before
                        // the attempt.
                        notifyReconnectingIn(remainingSeconds);

                    } catch (InterruptedException e) {
                        // The interrupt flag is restored so both loop conditions and the check
                        // after the countdown see it and the task returns.
                        Thread.currentThread().interrupt();
                        notifyReconnectionFailed(e);
                    }
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                try {
                    if (shouldReconnect()) {
                        ChatService.getInstance().reconnect();
                    }
                } catch (Exception e) {
                    // A failed attempt does not end the loop; the next pass waits longer because
                    // the attempt count keeps growing.
                    notifyReconnectionFailed(e);
                }
            }
        }
    }
}
