// Stand-in for QuickBlox's request performer type (not served).
package com.quickblox.core.server;

public interface Performer<T> {
}
