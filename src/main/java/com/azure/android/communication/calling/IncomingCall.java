/*
 * Wraps a native incoming call handle, holding one native reference from construction until
 * finalize and keeping call-ended listeners that are stored under an event key and replayed by
 * restoreListeners.
 */
package com.azure.android.communication.calling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callapi.StateChangedListener;

public final class IncomingCall {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    long handle;
    private List<StateChangedListener> callEndedListeners = new ArrayList<>();

    /**
     * bAddRef false adds a native reference here; true adopts the caller's, as finalize releases
     * one either way.
     */
    IncomingCall(long handle2, boolean bAddRef) {
        this.handle = handle2;
        if (!bAddRef) {
            NativeLibrary.sam_incoming_call_addref(handle2);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    IncomingCall(long handle2, boolean bAddRef, boolean restoreListeners) {
        this(handle2, bAddRef);
        if (restoreListeners) {
            restoreListeners();
        }
    }

    /**
     * The key "OnCallEnded" must equal the one restoreListeners reads; the native setter runs on
     * every add, and a listener added twice is kept twice locally.
     */
    public void addOnCallEndedListener(StateChangedListener listener) {
        this.callEndedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnCallEnded", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_incoming_call_set_on_call_ended(this.handle, getHandle(), this));
    }

    long getHandle() {
        return this.handle;
    }

    // Registers again every listener stored for this handle.
    void restoreListeners() {
        Iterator<StateChangedListener> it = d0_2.c(this, getHandle(), "OnCallEnded").iterator();
        while (it.hasNext()) {
            addOnCallEndedListener(it.next());
        }
    }

    @Override
    protected void finalize() {
        StatusChecker.check(this.handle, NativeLibrary.sam_incoming_call_release(this.handle));
        this.handle = 0;
    }
}
