package app.callbacks;

import app.client.ClientCallback;
import app.client.ClientOptions;
import app.provider.EventHandler;

/**
 * Combines client options and callbacks with handler registration.
 */
public interface HandlerContract extends ClientOptions, ClientCallback {
    void registerHandler(EventHandler handler);
}
