/*
 * Wraps a native call agent handle with the same reference, cache and listener scheme as Call: one
 * reference taken or adopted on construction and released in finalize, and listeners stored under
 * event keys through d0_2.a and replayed by restoreListeners. join passes its audio and video
 * options to c0_2.d, then asks the native agent to join and turns the returned handle into a
 * cached Call, or null when the handle is 0.
 */
package com.azure.android.communication.calling;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callapi.CallsUpdatedListener;
import callapi.IncomingCallListener;

public final class CallAgent {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    long handle;
    private List<CallsUpdatedListener> callsUpdatedListeners = new ArrayList<>();
    private List<IncomingCallListener> incomingCallListeners = new ArrayList<>();

    /**
     * bAddRef false makes the constructor add a native reference; true adopts the caller's, since
     * finalize releases one either way.
     */
    CallAgent(long handle2, boolean bAddRef) {
        this.handle = handle2;
        if (!bAddRef) {
            NativeLibrary.sam_call_agent_addref(handle2);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    CallAgent(long handle2, boolean bAddRef, boolean restoreListeners) {
        this(handle2, bAddRef);
        if (restoreListeners) {
            restoreListeners();
        }
    }

    /**
     * Stores under "OnCallsUpdated", the key restoreListeners reads, and calls the native setter
     * on every add.
     */
    public void addOnCallsUpdatedListener(CallsUpdatedListener listener) {
        this.callsUpdatedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnCallsUpdated", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_agent_set_on_calls_updated(this.handle, getHandle(), this));
    }

    /**
     * Same steps under "OnIncomingCall"; duplicate listeners are kept.
     */
    public void addOnIncomingCallListener(IncomingCallListener listener) {
        this.incomingCallListeners.add(listener);
        d0_2.a(this, getHandle(), "OnIncomingCall", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_agent_set_on_incoming_call(this.handle, getHandle(), this));
    }

    long getHandle() {
        return this.handle;
    }

    @Override
    protected void finalize() {
        StatusChecker.check(this.handle, NativeLibrary.sam_call_agent_release(this.handle));
        this.handle = 0;
    }

    /**
     * Reads audio and video options from joinCallOptions for c0_2.d, passing null for both when
     * joinCallOptions is null. This runs before joinInternal, so if it throws no join is
     * attempted.
     */
    public Call join(Context context, CallLocator groupCallLocator, JoinCallOptions joinCallOptions) {
        c0_2.d(context, joinCallOptions != null ? joinCallOptions.getAudioOptions() : null, joinCallOptions != null ? joinCallOptions.getVideoOptions() : null);
        return joinInternal(groupCallLocator, joinCallOptions);
    }

    // Registers again every listener stored for this handle.
    void restoreListeners() {
        // Raw iterators, so elements are cast to the listener types; a stored object of another
        // type throws ClassCastException.
        Iterator it = d0_2.c(this, getHandle(), "OnCallsUpdated").iterator();
        while (it.hasNext()) {
            addOnCallsUpdatedListener((CallsUpdatedListener) it.next());
        }
        Iterator it2 = d0_2.c(this, getHandle(), "OnIncomingCall").iterator();
        while (it2.hasNext()) {
            addOnIncomingCallListener((IncomingCallListener) it2.next());
        }
    }

    /**
     * A null locator or null options become handle 0, and the native join runs synchronously on
     * the caller's thread. Example: a native result of 0 returns null; a result of 42 returns the
     * Call wrapper getOrCreate gives for handle 42.
     */
    private Call joinInternal(CallLocator groupCallLocator, JoinCallOptions joinCallOptions) {
        long callSettingsHandle;
        long groupCallLocatorHandle = 0;
        if (groupCallLocator != null) {
            groupCallLocatorHandle = groupCallLocator.getHandle();
        }
        if (joinCallOptions != null) {
            callSettingsHandle = joinCallOptions.getHandle();
        } else {
            callSettingsHandle = 0;
        }
        Out<Long> ret = new Out<>();
        StatusChecker.check(this.handle, NativeLibrary.sam_call_agent_join_internal(this.handle, groupCallLocatorHandle, callSettingsHandle, ret));
        if (((Long) ret.value).longValue() != 0) {
            return (Call) ProjectedObjectCache.getOrCreate(((Long) ret.value).longValue(), ProjectedObjectType.Call, Call.class, true);
        }
        return null;
    }
}
