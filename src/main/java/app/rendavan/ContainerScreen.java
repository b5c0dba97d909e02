/*
 * Swaps the Screen shown in place, and refreshes after the field is set.
 */
package app.rendavan;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.data.Screen;

public class ContainerScreen extends BaseScreen {
    public void refreshScreen(Screen screen) {
        this.screen = screen;
        refresh();
    }
}
