/*
 * CallLocator built either from a meeting link string or around an existing handle.
 */
package com.azure.android.communication.calling;

// Teams meeting join link.
public final class TeamsMeetingLinkLocator extends CallLocator {
    static {
        CallClient.loadNativeLibraries();
    }
    TeamsMeetingLinkLocator(long handle, boolean managed) {
        super(handle, managed);
    }

    /**
     * This helper is static so the native object exists before super runs, because a constructor
     * can run no statements before its super call. The status is checked against the new handle.
     */
    static long createMeetingLinkHandle(String meetingLink) {
        Out<Long> out = new Out<>();
        status status = NativeLibrary.sam_teams_meeting_link_locator_create_string_meeting_link(meetingLink, out);
        StatusChecker.check(out.value, status);
        return out.value;
    }

    public TeamsMeetingLinkLocator(String meetingLink) {
        super(createMeetingLinkHandle(meetingLink), false);
    }
    @Override
    long getHandle() { return this.handle; }
}
