package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen stack as the app runs it: a button's screen action pushes, back pops (after the one-time tip), a modal shows and closes, the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {
    static final String HOME = "{\"name\":\"Home\",\"title\":\"Home\",\"osController\":{\"iOS\":\"HomeViewController\"},\"fields\":["
            + "{\"name\":\"next\",\"type\":\"callToActionButton\",\"title\":\"Next\",\"action\":{\"type\":\"screen\",\"value\":\"Second\"}},"
            + "{\"name\":\"info\",\"type\":\"callToActionButton\",\"title\":\"Info\",\"action\":{\"type\":\"modal_screen\",\"value\":\"Info\"}}]}";
    static final String SECOND = "{\"name\":\"Second\",\"title\":\"Second\",\"progress\":-1,\"osController\":{\"iOS\":\"SecondViewController\"},\"fields\":[]}";
    static final String INFO = "{\"name\":\"Info\",\"title\":\"Info\",\"progress\":-1,\"osController\":{\"iOS\":\"InfoViewController\"},\"fields\":["
            + "{\"name\":\"done\",\"type\":\"callToActionButton\",\"title\":\"Done\",\"action\":{\"type\":\"close_modal_screen\"}}]}";

    @Test
    public void screenActionPushesAndBackPopsAfterTheTip() throws Exception {
        try (MembersApp app = new MembersApp(HOME, SECOND, INFO)) {
            BaseScreen home = app.push("Home");
            ScreenStackController stack = app.activity.rootController;
            home.valdaLor.get("next").performClick();
            assertTrue(MembersApp.await(() -> app.top().screen.name.equals("Second") && !stack.animating));
            assertEquals("progress 0 started a new flow under Second", 2, stack.getStackSize());
            assertEquals(View.VISIBLE, stack.getBackButton().getVisibility());

            stack.getBackButton().performClick();
            AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals(2, stack.getStackSize());
            Button okay = findButton((ViewGroup) tip.findViewById(android.R.id.content));
            okay.performClick();
            assertTrue(MembersApp.await(() -> app.top() == home && !stack.animating));
            assertEquals(1, stack.getStackSize());

            app.push("Second");
            stack.getBackButton().performClick();
            assertTrue("the tip shows once", MembersApp.await(() -> app.top() == home));
        }
    }

    @Test
    public void modalScreenShowsOverTheStackAndItsCloseButtonOrActionHidesIt() throws Exception {
        try (MembersApp app = new MembersApp(HOME, SECOND, INFO)) {
            BaseScreen home = app.push("Home");
            ScreenStackController stack = app.activity.rootController;
            home.valdaLor.get("info").performClick();
            assertTrue(MembersApp.await(stack::hasModal));
            BaseScreen modal = stack.modalScreen;
            assertEquals("Info", modal.screen.name);
            assertEquals(home, app.top());
            modal.screenStackController.getCloseButton().performClick();
            assertTrue(MembersApp.await(() -> !stack.hasModal()));
            assertEquals(home, app.top());

            home.valdaLor.get("info").performClick();
            assertTrue(MembersApp.await(stack::hasModal));
            stack.modalScreen.valdaLor.get("done").performClick();
            assertTrue("its close_modal_screen action hides it too", MembersApp.await(() -> !stack.hasModal()));
        }
    }

    @Test
    public void theNavBarsRightButtonRunsTheActionItsScreenConfigures() throws Exception {
        String help = "{\"name\":\"Help\",\"title\":\"Help\",\"osController\":{\"iOS\":\"HelpViewController\"},\"fields\":[],"
                + "\"data\":{\"navigation_bar_config\":{\"right_button_config\":{\"action\":{\"type\":\"screen\",\"value\":\"Second\"}}}}}";
        try (MembersApp app = new MembersApp(help, SECOND)) {
            app.push("Help");
            app.activity.rootController.getCloseButton().performClick();
            assertTrue(MembersApp.await(() -> app.top().screen.name.equals("Second")));
        }
    }

    @Test
    public void menuButtonOpensTheSideMenuAndBackClosesIt() throws Exception {
        try (MembersApp app = new MembersApp(HOME)) {
            app.push("Home");
            app.activity.rootController.getRootView().findViewById(ai.ResourceIds.menu_button).performClick();
            assertTrue(MembersApp.await(() -> !app.activity.sideMenu.isClosed() && !app.activity.sideMenu.isAnimating()));
            app.activity.onBackPressed();
            assertTrue(MembersApp.await(() -> app.activity.sideMenu.isClosed()));
            assertFalse(app.activity.isFinishing());
        }
    }

    static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) return (Button) child;
            if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) return findButton((ViewGroup) child);
        }
        return null;
    }
}
