/*
 * Wraps a native call object held as a long handle and forwards each query and command to
 * NativeLibrary, passing every returned status to StatusChecker.check together with the handle.
 * The constructors take or adopt one native reference and enter the wrapper into
 * ProjectedObjectCache, and finalize gives that reference back and zeroes the handle. Each
 * listener is appended to a local list, stored through d0_2.a under an event key, and then the
 * native setter is given this wrapper; restoreListeners reads the same keys back with d0_2.c.
 * Mute, unmute, video and hang-up work runs on a shared thread pool and is returned as a
 * CompletableFuture.
 */
package com.azure.android.communication.calling;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.concurrent.CompletableFuture;

import callapi.CallState;
import callapi.LocalVideoStreamsListener;
import callapi.RemoteParticipantsListener;
import callapi.StateChangedListener;

public final class Call {
    /**
     * One cached pool is shared by every Call: it starts threads as tasks arrive and reuses idle
     * ones, so several mute, video or hang-up tasks can run at once and their completion order is
     * not fixed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Package-private native handle, set by a constructor and set to 0 by finalize after the
     * release call.
     */
    long handle;
    /**
     * Each add method appends here and ArrayList keeps duplicates, so adding the same listener
     * twice stores it twice.
     */
    private List<StateChangedListener> idChangedListeners = new ArrayList<>();
    private List<StateChangedListener> isMutedListeners = new ArrayList<>();
    private List<LocalVideoStreamsListener> localVideoStreamsListeners = new ArrayList<>();
    private List<RemoteParticipantsListener> remoteParticipantsListeners = new ArrayList<>();
    private List<StateChangedListener> stateChangedListeners = new ArrayList<>();

    /**
     * When bAddRef is false the constructor adds its own native reference; when true it adds none.
     * Since finalize releases exactly one reference either way, with true the reference the caller
     * already holds passes to this wrapper.
     */
    Call(long handle2, boolean bAddRef) {
        this.handle = handle2;
        if (!bAddRef) {
            NativeLibrary.sam_call_addref(handle2);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    /**
     * Runs the two-argument constructor first, so the handle and cache entry exist before
     * restoreListeners looks up stored listeners by getHandle().
     */
    Call(long handle2, boolean bAddRef, boolean restoreListeners) {
        this(handle2, bAddRef);
        if (restoreListeners) {
            restoreListeners();
        }
    }

    /**
     * Appends to the local list, stores the listener under "OnIdChanged", then hands this wrapper
     * and its handle to the native setter. The key must equal the one restoreListeners passes to
     * d0_2.c, or the listener is not re-registered. The native setter is called on every add, not
     * only the first.
     */
    public void addOnIdChangedListener(StateChangedListener listener) {
        this.idChangedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnIdChanged", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_set_on_id_changed(this.handle, getHandle(), this));
    }

    /**
     * Same three steps as addOnIdChangedListener, under the key "OnIsMutedChanged".
     */
    public void addOnIsMutedChangedListener(StateChangedListener listener) {
        this.isMutedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnIsMutedChanged", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_set_on_is_muted_changed(this.handle, getHandle(), this));
    }

    /**
     * Same steps, under "OnLocalVideoStreamsUpdated"; restoreListeners must use the identical key.
     */
    public void addOnLocalVideoStreamsUpdatedListener(LocalVideoStreamsListener listener) {
        this.localVideoStreamsListeners.add(listener);
        d0_2.a(this, getHandle(), "OnLocalVideoStreamsUpdated", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_set_on_local_video_streams_updated(this.handle, getHandle(), this));
    }

    /**
     * Same steps, under "OnRemoteParticipantsUpdated".
     */
    public void addOnRemoteParticipantsUpdatedListener(RemoteParticipantsListener listener) {
        this.remoteParticipantsListeners.add(listener);
        d0_2.a(this, getHandle(), "OnRemoteParticipantsUpdated", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_set_on_remote_participants_updated(this.handle, getHandle(), this));
    }

    /**
     * Same steps, under "OnStateChanged".
     */
    public void addOnStateChangedListener(StateChangedListener listener) {
        this.stateChangedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnStateChanged", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_call_set_on_state_changed(this.handle, getHandle(), this));
    }

    long getHandle() {
        return this.handle;
    }

    @Override
    protected void finalize() {
        // Runs when the garbage collector finalizes the wrapper: the native reference is released
        // first, and the zero handle then marks the wrapper as released.
        StatusChecker.check(this.handle, NativeLibrary.sam_call_release(this.handle));
        this.handle = 0;
    }

    /**
     * The native call fills op1 with an array of participant handles; op2 is passed too, but the
     * loop takes its length from the array alone. Each handle becomes a RemoteParticipant through
     * ProjectedObjectCache.getOrCreate in native order, and the list is returned read-only.
     * Example: three handles give a three-element list whose add throws
     * UnsupportedOperationException; an empty array gives an empty list.
     */
    public List<RemoteParticipant> getRemoteParticipants() {
        Out<long[]> op1 = new Out<>();
        Out<Integer> op2 = new Out<>();
        StatusChecker.check(this.handle, NativeLibrary.sam_call_get_remote_participants(this.handle, op1, op2));
        ArrayList<RemoteParticipant> ret = new ArrayList<>();
        for (int i = 0; i < op1.value.length; i++) {
            ret.add((RemoteParticipant) ProjectedObjectCache.getOrCreate(op1.value[i], ProjectedObjectType.RemoteParticipant, RemoteParticipant.class, true));
        }
        return Collections.unmodifiableList(ret);
    }

    public CallState getState() {
        Out<CallState> op1 = new Out<>();
        StatusChecker.check(this.handle, NativeLibrary.sam_call_get_state(this.handle, op1));
        // Returns whatever CallState the native call left in the holder; no mapping happens on the
        // Java side.
        return (CallState) op1.value;
    }

    /**
     * The handle and options are captured when hangUp is called; the task runs on the shared
     * executor and sends 0 as the options handle when options is null. The future completes when
     * the native call returns, or completes exceptionally if the task throws.
     */
    public CompletableFuture hangUp(HangUpOptions options) {
        final long handle2 = this.handle;
        final HangUpOptions hangUpOptions = options;
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                long handle = 0;
                if (hangUpOptions != null) {
                    handle = hangUpOptions.getHandle();
                }
                StatusChecker.check(handle2, NativeLibrary.sam_call_hang_up(handle2, handle));
            }
        }, executor);
    }

    public boolean isMuted() {
        Out<Boolean> op1 = new Out<>();
        StatusChecker.check(this.handle, NativeLibrary.sam_call_get_is_muted(this.handle, op1));
        // Unboxes the holder's Boolean, so if the native call left value null this line throws
        // NullPointerException.
        return ((Boolean) op1.value).booleanValue();
    }

    /**
     * c0_2.e runs synchronously on the caller's thread before the task is queued, with flags
     * (true, false); unmute uses the same flags and the video methods use (false, true). If it
     * throws, no task is queued.
     */
    public CompletableFuture mute(Context context) {
        c0_2.e(context, true, false);
        return muteInternal();
    }

    // Registers again every listener stored for this handle.
    void restoreListeners() {
        // Each stored listener goes back through its add method, which appends it to the local
        // list, stores it under the same key again and calls the native setter.
        Iterator<StateChangedListener> it = d0_2.c(this, getHandle(), "OnIdChanged").iterator();
        while (it.hasNext()) {
            addOnIdChangedListener(it.next());
        }
        Iterator<StateChangedListener> it2 = d0_2.c(this, getHandle(), "OnStateChanged").iterator();
        while (it2.hasNext()) {
            addOnStateChangedListener(it2.next());
        }
        Iterator<RemoteParticipantsListener> it3 = d0_2.c(this, getHandle(), "OnRemoteParticipantsUpdated").iterator();
        while (it3.hasNext()) {
            addOnRemoteParticipantsUpdatedListener(it3.next());
        }
        // The iterator is raw, so each element is cast; an element of another type throws
        // ClassCastException here.
        Iterator it4 = d0_2.c(this, getHandle(), "OnLocalVideoStreamsUpdated").iterator();
        while (it4.hasNext()) {
            addOnLocalVideoStreamsUpdatedListener((LocalVideoStreamsListener) it4.next());
        }
        Iterator<StateChangedListener> it5 = d0_2.c(this, getHandle(), "OnIsMutedChanged").iterator();
        while (it5.hasNext()) {
            addOnIsMutedChangedListener(it5.next());
        }
    }

    /**
     * Same order as mute but with flags (false, true); a null stream is not rejected here and
     * reaches the native call as handle 0.
     */
    public CompletableFuture startVideo(Context context, LocalVideoStream stream) {
        c0_2.e(context, false, true);
        return startVideoInternal(stream);
    }

    public CompletableFuture stopVideo(Context context, LocalVideoStream stream) {
        c0_2.e(context, false, true);
        return stopVideoInternal(stream);
    }

    public CompletableFuture unmute(Context context) {
        c0_2.e(context, true, false);
        return unmuteInternal();
    }

    /**
     * A null stream becomes handle 0, and the stream's handle is read inside the task on the
     * executor thread, not when stopVideo is called.
     */
    private CompletableFuture stopVideoInternal(LocalVideoStream localVideoStream) {
        final long handle2 = this.handle;
        final LocalVideoStream stream = localVideoStream;
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                long handle = 0;
                if (stream != null) {
                    handle = stream.getHandle();
                }
                StatusChecker.check(handle2, NativeLibrary.sam_call_stop_video_internal(handle2, handle));
            }
        }, executor);
    }

    /**
     * Mirrors stopVideoInternal: handle captured now, stream handle read inside the task, 0 for a
     * null stream.
     */
    private CompletableFuture startVideoInternal(LocalVideoStream localVideoStream) {
        final long handle2 = this.handle;
        final LocalVideoStream stream = localVideoStream;
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                long handle = 0;
                if (stream != null) {
                    handle = stream.getHandle();
                }
                StatusChecker.check(handle2, NativeLibrary.sam_call_start_video_internal(handle2, handle));
            }
        }, executor);
    }

    /**
     * Captures the handle at call time and runs the native unmute on the shared executor; the
     * future carries no value.
     */
    private CompletableFuture unmuteInternal() {
        final long handle2 = this.handle;
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                StatusChecker.check(handle2, NativeLibrary.sam_call_unmute_internal(handle2));
            }
        }, executor);
    }

    /**
     * Same shape as unmuteInternal, calling the native mute instead.
     */
    private CompletableFuture muteInternal() {
        final long handle2 = this.handle;
        return CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                StatusChecker.check(handle2, NativeLibrary.sam_call_mute_internal(handle2));
            }
        }, executor);
    }
}
