package app.rendavan;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.data.Screen;

/** A screen that takes a new definition in place when the stack refreshes, without a new push. */
public class ContainerScreen extends BaseScreen {
    public void refreshScreen(Screen screen) {
        this.screen = screen;
        refresh();
    }
}
