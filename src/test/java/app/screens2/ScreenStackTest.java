/*
 * Drives the main stack through the side menu, the back button and the nav bar, checking its size,
 * top screen and modal after each step. The first back press shows a tip and pops only after it is
 * dismissed, and later back presses pop at once. A long press asks to start over. The tests share
 * the menu helper, which waits for the menu to close and the target screen to show.
 */
package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.views.MenuItemView;
import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen stack as a signed-in member drives it: the side menu, push and back (after the one-time tip), start over, modals, refresh. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {
    @Test
    public void aSideMenuItemPushesItsScreenBackPopsAfterTheTipAndStartOverGoesHome() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            BaseScreen home = app.top();
            ScreenStackController stack = app.activity.rootController;
            openMenu(app, "Help");
            // Tapping an item also closes the menu.
            assertTrue(app.activity.sideMenu.isClosed());
            assertEquals(2, stack.getStackSize());
            assertEquals(View.VISIBLE, stack.getBackButton().getVisibility());

            // The first back press is held for the tip, so the stack keeps two screens until the
            // tip is dismissed.
            stack.getBackButton().performClick();
            assertTrue(RunningApp.dialogText().contains("HERE'S A TIP"));
            assertEquals(2, stack.getStackSize());
            clickDialogButton("Okay");
            assertTrue(RunningApp.await(() -> app.top() == home && app.idle()));

            openMenu(app, "Help");
            stack.getBackButton().performClick();
            // With the tip already seen, back pops straight away.
            assertTrue("the tip shows once", RunningApp.await(() -> app.top() == home && app.idle()));

            openMenu(app, "Help");
            // A long press asks to start over, and Okay clears the stack down to home.
            stack.getBackButton().performLongClick();
            assertTrue(RunningApp.dialogText().contains("Start over?"));
            clickDialogButton("Okay");
            assertTrue(RunningApp.await(() -> app.top() == home && app.idle()));
            assertEquals(1, stack.getStackSize());

            menuButton(app).performClick();
            assertTrue(RunningApp.await(() -> app.activity.sideMenu.isOpen()));
            // With the menu open, back closes it rather than leaving the activity.
            app.activity.onBackPressed();
            assertTrue(RunningApp.await(() -> app.activity.sideMenu.isClosed()));
            assertFalse(app.activity.isFinishing());
        }
    }

    @Test
    public void aModalShowsOverTheStackFromTheNavBarOrTheMenuAndClosesByItsButtonOrAction() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            ScreenStackController stack = app.activity.rootController;
            BaseScreen help = openMenu(app, "Help");
            // On Help the nav bar's close button opens the ContactUs modal instead of popping.
            stack.getCloseButton().performClick();
            assertTrue(RunningApp.await(() -> stack.hasModal() && app.idle()));
            assertEquals("ContactUs", stack.modalScreen.screen.name);
            assertSame(help, app.top());
            // The modal's own stack has its own close button, which hides the modal.
            stack.modalScreen.screenStackController.getCloseButton().performClick();
            assertTrue(RunningApp.await(() -> !stack.hasModal()));

            openMenu(app, "Contact us");
            assertTrue(RunningApp.await(() -> stack.hasModal() && app.idle()));
            stack.modalScreen.valdaLor.get("cancelButton").performClick();
            assertTrue("its close_modal_screen action hides it too", RunningApp.await(() -> !stack.hasModal()));
            assertSame(help, app.top());
        }
    }

    @Test
    public void aNewerDefinitionOfAScreenOnTheStackRebuildsItInPlace() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            BaseScreen home = app.top();
            JsonObject changed = app.server.screen("QuadaZaHome");
            // Changes the title of the first field in the home definition the server holds.
            changed.getAsJsonArray("fields").get(0).getAsJsonObject().addProperty("title", "Welcome, Ann");
            // Building the response applies the screens it carries, and home is on the stack, so
            // home is rebuilt.
            new UrlResponse(app.activity, new JSONObject("{\"screens\":[" + changed + "]}"));
            assertTrue(RunningApp.await(() -> RunningApp.texts(home.getScreenView()).contains("Welcome, Ann")));
            // The same screen object is updated rather than replaced, and nothing is pushed.
            assertSame(home, app.top());
            assertEquals(1, app.activity.rootController.getStackSize());
        }
    }

    static View menuButton(RunningApp app) {
        return app.activity.rootController.getRootView().findViewById(ai.ResourceIds.menu_button);
    }

    /** Opens the side menu by the nav bar's button and taps its item of that title; returns the top screen once settled. */
    static BaseScreen openMenu(RunningApp app, String item) throws InterruptedException {
        menuButton(app).performClick();
        // Items are tapped only once the menu is fully open and no longer moving.
        assertTrue(RunningApp.await(() -> app.activity.sideMenu.isOpen() && !app.activity.sideMenu.isAnimating()));
        ViewGroup items = app.activity.findViewById(com.gardafen.members.sdk.R.id.side_menu);
        for (int i = 0; i < items.getChildCount(); i++) {
            View view = items.getChildAt(i);
            // Every item with that title is tapped, and a title that matches nothing taps nothing.
            if (view instanceof MenuItemView && item.equals(((MenuItemView) view).getTitleView().getText().toString())) {
                view.performClick();
            }
        }
        // Settles once the menu is shut, the app is idle, and either the named screen is on top or
        // a modal has opened. The wait's result is not checked, so a wrong title shows up in the
        // caller's asserts.
        RunningApp.await(() -> app.activity.sideMenu.isClosed() && app.idle() && (app.top().screen.name.equals(item) || app.activity.rootController.hasModal()));
        return app.top();
    }

    static void clickDialogButton(String text) {
        // The button is found by its text among the latest dialog's views.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the one given, or null
     * if none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
