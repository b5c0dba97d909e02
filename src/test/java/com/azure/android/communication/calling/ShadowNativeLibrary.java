/*
 * Runs the calling engine in Java under Robolectric, so code that calls NativeLibrary works on the
 * test host. Every engine object is a value in one shared handle map: create registers it, release
 * removes it, and each sam_ method reads or writes through its handle. Order matters: an agent
 * needs a live client and token provider, and a call needs a locator. Joining records a Joined
 * entry and schedules connect on a single engine thread 100 ms later, where it meets the connected
 * calls of its group. Hang-up removes the entry and tells the group on that same thread.
 */
package com.azure.android.communication.calling;

import api.CameraFacing;
import callapi.CallState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * The test host's calling engine, which on a device is native code: handles, a camera pair, calls that connect a round
 * trip after joining, participants of the same group call on this machine, and hang-up.
 */
@DoNotInstrument
@Implements(className = "com.azure.android.communication.calling.NativeLibrary")
public class ShadowNativeLibrary {
    /**
     * Handles only count up from 2^40, so the first one issued is 2^40 + 1. Every object,
     * participant and event in the JVM gets its own id, and none is 0.
     */
    private static final AtomicLong handles = new AtomicLong(1L << 40);
    /**
     * A ConcurrentHashMap because the engine thread (connect, hang-up tasks) and the test thread
     * (every sam_ call) read and write it at the same time.
     */
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    /**
     * One thread runs every delayed connect and hang-up task in order, so group membership only
     * changes there, one step at a time.
     */
    private static final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor();

    /** A joined call: its group, its state, its own participant handle as the others see it. */
    private static final class Joined {
        final String group;
        /**
         * The participant handle is taken once, so the other calls see the same RemoteParticipant
         * when it joins and when it leaves. sam_call_get_remote_participants reports this same
         * handle.
         */
        final RemoteParticipant participant = new RemoteParticipant(handles.incrementAndGet(), true, false);
        /**
         * Volatile because connect and hang-up write it on the engine thread while
         * sam_call_get_state reads it on the caller's thread.
         */
        volatile CallState state = CallState.CONNECTING;
        volatile boolean muted;
        /**
         * Set by join right after create and used to address this call's listeners when events
         * fire.
         */
        long handle;
        Joined(String group) { this.group = group; }
    }

    /**
     * Gives the caller the next handle through result and stores value under it. It always reports
     * OK.
     */
    private static status create(Object value, Out<Long> result) {
        result.value = handles.incrementAndGet();
        objects.put(result.value, value);
        return status.OK;
    }

    /**
     * An unknown or already released handle reports FAILED, so a second release of the same handle
     * fails.
     */
    private static status release(long handle) {
        return objects.remove(handle) != null ? status.OK : status.FAILED;
    }

    /**
     * A client is a one-slot array holding its initialization options handle, 0 until
     * set_initialization_options writes it.
     */
    @Implementation protected static status sam_call_client_create(Out<Long> result) { return create(new long[1], result); }
    @Implementation protected static status sam_call_client_release(long handle) { return release(handle); }

    @Implementation
    protected static status sam_call_client_get_initialization_options(long handle, Out<Long> result) {
        result.value = ((long[]) objects.get(handle))[0];
        return status.OK;
    }

    @Implementation
    protected static status sam_call_client_set_initialization_options(long handle, long optionsHandle) {
        ((long[]) objects.get(handle))[0] = optionsHandle;
        return status.OK;
    }

    /**
     * Options are a two-slot array: slot 0 holds the data path and slot 1 the log file name, both
     * written through set.
     */
    @Implementation protected static status sam_initialization_options_create(Out<Long> result) { return create(new String[2], result); }
    @Implementation protected static status sam_initialization_options_release(long handle) { return release(handle); }
    @Implementation protected static status sam_initialization_options_set_data_path(long handle, String path) { return set(handle, 0, path); }
    @Implementation protected static status sam_initialization_options_set_log_file_name(long handle, String name) { return set(handle, 1, name); }

    private static status set(long handle, int index, String value) {
        ((String[]) objects.get(handle))[index] = value;
        return status.OK;
    }

    @Implementation protected static status sam_internal_token_provider_create(Out<Long> result) { return create("token provider", result); }
    @Implementation protected static status sam_internal_token_provider_release(long handle) { return release(handle); }

    /**
     * Only checks that the handle exists. The provider object is not kept here, so no token
     * request reaches it from this class.
     */
    @Implementation
    protected static status sam_internal_token_provider_set_on_token_requested(long handle, long owner, InternalTokenProvider provider) {
        return objects.containsKey(handle) ? status.OK : status.FAILED;
    }

    @Implementation
    protected static status sam_call_client_create_call_agent_internal(long handle, long tokenProvider, long options, Out<Long> result) {
        // The agent can only come from a client and token provider still in the map. Releasing
        // either first makes creation fail.
        if (!objects.containsKey(handle) || !objects.containsKey(tokenProvider)) return status.FAILED;
        return create("agent", result);
    }

    @Implementation protected static status sam_call_agent_release(long handle) { return release(handle); }

    @Implementation
    protected static status sam_call_client_get_device_manager_internal(long handle, Out<Long> result) {
        // Each device manager gets two new camera handles, front then back, each storing its
        // CameraFacing. The manager itself is stored as the array of those two handles.
        return create(new long[] {camera(CameraFacing.FRONT), camera(CameraFacing.BACK)}, result);
    }

    private static long camera(CameraFacing facing) {
        Out<Long> out = new Out<>();
        create(facing, out);
        return out.value;
    }

    @Implementation protected static status sam_device_manager_release(long handle) { return release(handle); }

    @Implementation
    protected static status sam_device_manager_get_cameras(long handle, Out<long[]> result, Out<Integer> count) {
        // Returns the manager's stored array itself, so a manager from get_device_manager_internal
        // always reports 2 cameras.
        result.value = (long[]) objects.get(handle);
        count.value = result.value.length;
        return status.OK;
    }

    @Implementation
    protected static status sam_device_manager_set_on_cameras_updated(long handle, long owner, DeviceManager manager) {
        return objects.containsKey(handle) ? status.OK : status.FAILED;
    }

    @Implementation
    protected static status sam_video_device_info_get_camera_facing(long handle, Out result) {
        // The facing is whatever camera stored under this handle, CameraFacing.FRONT or BACK.
        result.value = objects.get(handle);
        return status.OK;
    }

    /**
     * Leaves the camera handle in the map and reports OK, so reading the facing later still works.
     */
    @Implementation protected static status sam_video_device_info_release(long handle) { return status.OK; }

    @Implementation
    protected static status sam_video_options_create_local_video_streams(long[] streams, int count, Out<Long> result) {
        // Stores a copy of the whole array, not only its first count entries. A count larger than
        // the array fails.
        return count <= streams.length ? create(streams.clone(), result) : status.FAILED;
    }

    @Implementation protected static status sam_video_options_release(long handle) { return release(handle); }

    @Implementation
    protected static status sam_group_call_locator_create_guid_group_id(UUID groupId, Out<Long> result) {
        // The locator is the group id as text. join requires a String here, and group compares
        // this text.
        return create(groupId.toString(), result);
    }

    @Implementation
    protected static status sam_call_agent_join_internal(long agent, long locator, long options, Out<Long> result) {
        if (!(objects.get(locator) instanceof String)) return status.FAILED;
        // The call is stored, and its handle set on it, before connect is scheduled, because
        // connect fires its events by that handle. Until the 100 ms pass, get_state reports
        // CONNECTING.
        Joined joined = new Joined((String) objects.get(locator));
        create(joined, result);
        joined.handle = result.value;
        engine.schedule(() -> connect(joined), 100, TimeUnit.MILLISECONDS);
        return status.OK;
    }

    /**
     * Leaves the entry in the map. Only hang-up removes a call, so a released call that was never
     * hung up still counts in its group.
     */
    @Implementation protected static status sam_call_release(long handle) { return status.OK; }

    /** A joining call, a round trip later, meets the calls of its group and is connected. */
    private static void connect(Joined joined) {
        // A call hung up before its connect ran is already DISCONNECTED here, so it joins no group
        // and fires nothing.
        if (joined.state != CallState.CONNECTING) return;
        // group returns only other CONNECTED calls of the same group. With A connected and B
        // joining, A is told B was added and B is told A was added. B is not CONNECTED until after
        // the loop, so it never meets itself.
        for (Joined other : group(joined)) {
            participants(other, joined, true);
            participants(joined, other, true);
        }
        // Set only after the exchange, so an OnStateChanged listener that asks for remote
        // participants already finds every call of the group.
        joined.state = CallState.CONNECTED;
        fire(joined.handle, "OnStateChanged");
    }

    @Implementation
    protected static status sam_call_set_on_state_changed(long handle, long owner, Call call) {
        return objects.containsKey(handle) ? status.OK : status.FAILED;
    }

    @Implementation
    protected static status sam_call_hang_up(long handle, long options) {
        // Fails for an unknown handle, for a call already removed and for a second hang-up.
        Joined joined = (Joined) objects.get(handle);
        if (joined == null || joined.state == CallState.DISCONNECTED) return status.FAILED;
        // The group is taken now, on the caller's thread, so exactly the calls connected at
        // hang-up time hear of the leave.
        List<Joined> others = group(joined);
        joined.state = CallState.DISCONNECTED;
        // Without the entry, get_state reports DISCONNECTED, a further hang-up fails, and the call
        // drops out of every later group.
        objects.remove(handle);
        // The leave events and the state event run on the engine thread, after any connect already
        // queued there.
        engine.execute(() -> {
            for (Joined other : others) participants(other, joined, false);
            fire(handle, "OnStateChanged");
        });
        return status.OK;
    }

    @Implementation
    protected static status sam_call_get_state(long handle, Out<CallState> result) {
        Joined joined = (Joined) objects.get(handle);
        // An unknown or hung-up call reads as DISCONNECTED rather than failing.
        result.value = joined != null ? joined.state : CallState.DISCONNECTED;
        return status.OK;
    }

    @Implementation
    protected static status sam_call_get_remote_participants(long handle, Out<long[]> result, Out<Integer> count) {
        Joined joined = (Joined) objects.get(handle);
        // A removed call has no participants. Otherwise the result holds one handle per other
        // connected call of the group, so two others give a count of 2.
        List<Joined> others = joined != null ? group(joined) : List.of();
        result.value = others.stream().mapToLong(other -> other.participant.handle).toArray();
        count.value = result.value.length;
        return status.OK;
    }

    @Implementation
    protected static status sam_call_set_on_remote_participants_updated(long handle, long owner, Call call) {
        return objects.containsKey(handle) ? status.OK : status.FAILED;
    }

    @Implementation
    protected static status sam_call_set_on_is_muted_changed(long handle, long owner, Call call) {
        return objects.containsKey(handle) ? status.OK : status.FAILED;
    }

    @Implementation
    protected static status sam_call_get_is_muted(long handle, Out<Boolean> result) {
        result.value = ((Joined) objects.get(handle)).muted;
        return status.OK;
    }

    @Implementation protected static status sam_call_mute_internal(long handle) { return mute(handle, true); }
    @Implementation protected static status sam_call_unmute_internal(long handle) { return mute(handle, false); }

    /**
     * Fires OnIsMutedChanged at once on the caller's thread, unlike state changes, which come from
     * the engine thread.
     */
    private static status mute(long handle, boolean muted) {
        ((Joined) objects.get(handle)).muted = muted;
        fire(handle, "OnIsMutedChanged");
        return status.OK;
    }

    @Implementation protected static status sam_hang_up_options_create(Out<Long> result) { return create("hang up", result); }
    @Implementation protected static status sam_hang_up_options_release(long handle) { return release(handle); }
    @Implementation protected static status sam_property_changed_event_args_release(long handle) { return status.OK; }

    /**
     * Scans every stored object, not only calls, and keeps other CONNECTED calls of the same
     * group. Calls still CONNECTING are left out and meet the group in their own connect.
     */
    private static List<Joined> group(Joined joined) {
        List<Joined> others = new ArrayList<>();
        for (Object object : objects.values()) {
            if (object instanceof Joined && object != joined && ((Joined) object).group.equals(joined.group)
                    && ((Joined) object).state == CallState.CONNECTED) {
                others.add((Joined) object);
            }
        }
        return others;
    }

    @SuppressWarnings("unchecked")
    private static void fire(long handle, String event) {
        // Each event gets a fresh handle, and the same args object goes to every listener.
        PropertyChangedEventArgs args = new PropertyChangedEventArgs(handles.incrementAndGet(), true);
        // Every listener is cast to callapi.StateChangedListener, for mute events as well as state
        // events. A RuntimeException from one is printed, and the remaining listeners still run.
        for (Object listener : d0_2.c(null, handle, event)) {
            try {
                ((callapi.StateChangedListener) listener).onStateChanged(args);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Tells a call that a participant joined or left it. */
    private static void participants(Joined call, Joined participant, boolean added) {
        // A new event per notice carries exactly one participant, in the added or the removed
        // list. Exceptions from its listeners are not caught here and reach connect or the hang-up
        // task.
        ParticipantsUpdatedEvent event = new ParticipantsUpdatedEvent(handles.incrementAndGet(), true);
        (added ? event.getAddedParticipants() : event.getRemovedParticipants()).add(participant.participant);
        for (Object listener : d0_2.c(null, call.handle, "OnRemoteParticipantsUpdated")) {
            ((callapi.RemoteParticipantsListener) listener).onParticipantsUpdated(event);
        }
    }

    /** The engine's libraries, which a device loads and the host has in this shadow. */
    @DoNotInstrument
    @Implements(CallClient.class)
    public static class ShadowCallClient {
        /**
         * A no-op, so creating a CallClient on the JVM looks for no device library.
         */
        @Implementation protected static void loadNativeLibraries() { }
    }

    @DoNotInstrument
    @Implements(className = "com.azure.android.communication.calling.NativeLoader")
    public static class ShadowNativeLoader {
        /**
         * A no-op for the same reason: no native library is loaded on the test host.
         */
        @Implementation protected static void load() { }
    }
}
