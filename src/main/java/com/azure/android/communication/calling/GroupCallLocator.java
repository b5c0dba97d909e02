package com.azure.android.communication.calling;

import java.util.UUID;

/**
 * GroupCallLocator that identifies the location of the group call to
 * join or create.
 */
public final class GroupCallLocator extends CallLocator {

    static {
        NativeLoader.load();
    }

    /* package */
    GroupCallLocator(long handle, boolean addRef) {
        super(handle, addRef);
    }

    /**
     * Creates the native group call locator and returns its handle; the status is checked before
     * the handle is used, so a failed create throws instead of returning a bad handle.
     */
    static long createFromGuid(UUID groupId) {
        Out object = new Out();
        status status = NativeLibrary.sam_group_call_locator_create_guid_group_id(groupId, object);
        StatusChecker.check((Long) object.value, status);
        return (Long) object.value;
    }

    @Override
    long getHandle() {
        return handle;
    }

    /**
     * GroupCallLocator by group id.
     * @param groupId group id.
     */
    public GroupCallLocator(UUID groupId) {
        // Passes addRef false because the handle from createFromGuid is already owned by this
        // object.
        super(createFromGuid(groupId), false);
    }
}
