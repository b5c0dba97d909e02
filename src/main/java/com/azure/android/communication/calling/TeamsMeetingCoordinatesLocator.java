/*
 * CallLocator subclass that wraps an existing native handle and loads native libraries on class
 * initialization.
 */
package com.azure.android.communication.calling;

public final class TeamsMeetingCoordinatesLocator extends CallLocator {
    static {
        CallClient.loadNativeLibraries();
    }
    TeamsMeetingCoordinatesLocator(long handle, boolean managed) {
        super(handle, managed);
    }
    @Override
    long getHandle() { return this.handle; }
}
