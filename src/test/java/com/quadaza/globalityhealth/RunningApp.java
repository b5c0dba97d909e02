/*
 * Drives the app's main activity under Robolectric against a local members server, so tests can
 * start it, sign in, tap and push screens, and read what screens and dialogs show. The constructor
 * starts the server unless the system property says one runs, builds the activity and waits for
 * the login page; signedIn builds on that, and close undoes both. Every wait goes through await,
 * which alternates real sleeps with runs of the main looper so that server replies and screen
 * transitions both get time. restart replaces the activity field, so callers should read it again
 * rather than keep an old reference.
 */
package com.quadaza.globalityhealth;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.screens2.BaseScreen;
import membersserver.MembersServer;

/**
 * The app as Android starts it (AppMainActivity) against the members-server stand-in on this machine, up to its login
 * page. The stand-in is started here, fresh, unless -DmembersServer=running says one already runs (README).
 */
public final class RunningApp implements AutoCloseable {
    /**
     * Credentials that signedIn types; tests that call signIn themselves can pass others.
     */
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Secret123!";
    /** The stand-in this run started, else null. */
    public final MembersServer server;
    /**
     * Replaced on every restart, so hold the RunningApp rather than a copied activity reference.
     */
    public AppMainActivity activity;

    public RunningApp() throws Exception {
        // Starting the server sits outside the try below, so if it throws there is nothing yet to
        // close.
        server = "running".equals(System.getProperty("membersServer")) ? null : MembersServer.start(MembersServer.PORT);
        try {
            FreshStart.reset();
            activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
            // Fails fast, naming the screen that did show, when the login page doesn't appear
            // within await's budget.
            if (!await(() -> "QuadaZaLogin".equals(activity.getCurrentScreenName()))) {
                throw new AssertionError("no login page: " + activity.getCurrentScreenName());
            }
        } catch (Exception | Error e) {
            // Any failure, assertion errors included, closes what this run started before
            // rethrowing, so the server doesn't outlive a failed setup.
            close();
            throw e;
        }
    }

    /** Starts the app and signs the data file's member in through the login page; returns once home shows. */
    public static RunningApp signedIn() throws Exception {
        RunningApp app = new RunningApp();
        app.signIn(EMAIL, PASSWORD);
        if (!app.on(MembersServer.HOME_SCREEN)) {
            app.close();
            // The message carries the current screen and any showing dialog's text, to tell why
            // sign-in stopped short of home.
            throw new AssertionError("not home: " + app.activity.getCurrentScreenName() + " " + dialogText());
        }
        return app;
    }

    /** Starts the app again as a new process does, on what it stored and the same stand-in; returns once a screen shows. */
    public void restart() throws Exception {
        FreshStart.reset();
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Unlike the constructor, it keeps the server and doesn't wait for a particular screen:
        // any top screen with no transition running will do, and a timeout is not reported.
        await(() -> top() != null && idle());
    }

    /** Types into the login page's fields as a member does and taps its sign-in button. */
    public void signIn(String email, String password) {
        BaseScreen login = top();
        type(login, "email", email);
        type(login, "password", password);
        // The sign-in button is the view named nextButton; idling the looper once runs the click's
        // immediate work, and waiting for the outcome is left to the caller, as signedIn does with
        // on.
        login.valdaLor.get("nextButton").performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the form field of that name on the screen. */
    public static void type(BaseScreen screen, String field, String text) {
        ((FormFieldView) screen.valdaLor.get(field)).getEditText().setText(text);
    }

    /** Taps the field of that name on the top screen and waits for the stack to settle. */
    public void tap(String field) throws InterruptedException {
        View view = top().valdaLor.get(field);
        if (view == null) throw new AssertionError("no field " + field + " on " + activity.getCurrentScreenName());
        view.performClick();
        // The condition is never true, so this always spends await's full 100 rounds, a fixed
        // settle time rather than a wait for a particular screen.
        await(() -> false);
    }

    /**
     * Null until the activity has a current screen, which restart waits out.
     */
    public BaseScreen top() {
        return activity.getCurrentScreen();
    }

    /** Whether no push, pop or modal is moving. */
    public boolean idle() {
        // Both the controller's transition and its animating flag must be clear before the stack
        // counts as still.
        return !activity.rootController.isTransitioning() && !activity.rootController.animating;
    }

    /** Waits until the named screen is on top and the stack is still; whether it came. */
    public boolean on(String screen) throws InterruptedException {
        // Returns false rather than throwing when the screen doesn't come.
        return await(() -> screen.equals(activity.getCurrentScreenName()) && idle());
    }

    /** Builds the named screen of the app's definitions as the program does and pushes it; returns once it is on top. */
    public BaseScreen push(String name) throws InterruptedException {
        BaseScreen screen = Screen.loadScreenByName(activity, name);
        activity.rootController.pushScreen(screen, true);
        // Compares by reference, so another screen of the same name already on top doesn't count;
        // the wait's result is ignored and the screen is returned either way.
        await(() -> top() == screen && idle());
        return screen;
    }

    /** Runs the main looper (and its clock) until the condition holds or about five seconds pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each of the 100 rounds checks, sleeps 20 ms of real time for other threads such as the
        // server, then runs the main looper with its clock moved 100 ms; a condition that turns
        // true during round 3's looper run is seen at the start of round 4.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One last check after the final looper run, so work done there still counts.
        return condition.getAsBoolean();
    }

    /** The texts shown in the last dialog, joined by "|". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // Empty when no dialog was shown or the latest one is no longer showing.
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The first view of that type under the view, else null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order, depth first: the view itself wins over its children, and the first match in
        // child order is returned.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts shown under the view, joined by "|". */
    public static String texts(View view) {
        return texts(view, new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder text) {
        // Only shown TextViews count, buttons and edit fields included since they are TextViews;
        // each text is followed by '|', so a test can match a whole label as "label|" rather than
        // the start of a longer one.
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
        }
        return text;
    }

    @Override
    public void close() throws Exception {
        // Only a server this run started is closed; one started elsewhere is left running.
        if (server != null) server.close();
        FreshStart.reset();
    }
}
