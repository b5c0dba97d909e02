package app.navigation;

/** Why a screen is being shown: the event passed to BaseScreen.onScreenShown. */
public enum ScreenArgs {
    PUSH_SCREEN, POP_SCREEN, MODAL_PRESENTED, MODAL_DISMISSED, LAUNCH_VIDEO_ROOM, REFRESH_STACK, OTHER
}
