package com.quadaza.globalityhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginScreen;

/** The app as Android starts it, against a members server on this machine (the app's default server address). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static final String LOGIN_SCREEN = "{\"name\":\"QuadaZaLogin\",\"title\":\"Sign in\",\"osController\":{\"iOS\":\"LoginViewController\"},"
            + "\"fields\":[{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"},"
            + "{\"name\":\"password\",\"type\":\"formTextField\",\"title\":\"Password\",\"params\":\"TDFieldOptionSecure\"},"
            + "{\"name\":\"nextButton\",\"type\":\"callToActionButton\",\"title\":\"Next\"}]}";

    @Test
    public void downloadsTheScreensAndShowsTheLoginPage() throws Exception {
        try (MembersServer server = new MembersServer()) {
            AppMainActivity activity = server.start();
            assertTrue(server.request("screens/background_download").startsWith("POST"));
            LoginScreen login = (LoginScreen) activity.getCurrentScreen();
            assertEquals("QuadaZaLogin", login.screen.name);
            assertTrue(login.valdaLor.containsKey("email") && login.valdaLor.containsKey("password"));
        }
    }
}
