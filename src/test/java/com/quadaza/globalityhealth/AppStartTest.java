/*
 * Starts the app signed out under Robolectric and signs in through the login screen. Good
 * credentials must reach home with the member's name and id loaded; a wrong password must leave
 * the login screen up, with the server's error and no current user.
 */
package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.SdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginScreen;

/** The app as Android starts it, on its own screen definitions, against the members-server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void showsTheLoginPageAndSignsTheMemberInToHome() throws Exception {
        // A RunningApp built directly is not signed in, so it opens on the login screen.
        try (RunningApp app = new RunningApp()) {
            assertTrue(app.top() instanceof LoginScreen);
            // The screen texts are printed so that the test output shows what each page displayed.
            System.out.println("login page: " + RunningApp.texts(app.top().getScreenView()));
            app.signIn(RunningApp.EMAIL, RunningApp.PASSWORD);
            assertTrue(RunningApp.await(() -> "QuadaZaHome".equals(app.activity.getCurrentScreenName())));
            assertEquals("Ann", SdkCore.lifecycle.getCurrentUser().getFirstName());
            assertEquals("42", SdkCore.lifecycle.getCurrentUser().getMemberID());
            System.out.println("home: " + RunningApp.texts(app.top().getScreenView()));
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        try (RunningApp app = new RunningApp()) {
            app.signIn(RunningApp.EMAIL, "wrong");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Invalid username and/or password.")));
            assertEquals("QuadaZaLogin", app.activity.getCurrentScreenName());
            assertNull(SdkCore.lifecycle.getCurrentUser());
        }
    }
}
