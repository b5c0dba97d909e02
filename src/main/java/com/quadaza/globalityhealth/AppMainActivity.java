/*
 * Activity extending EmulatorGuardActivity that supplies fixed strings for the build number,
 * version name, login page and home page; the Context argument is ignored.
 */
package com.quadaza.globalityhealth;

import android.content.Context;

import app.base.EmulatorGuardActivity;

public class AppMainActivity extends EmulatorGuardActivity {
    @Override
    public String getBuildNumber() {
        return "6";
    }

    @Override
    public String getVersionName(Context context) {
        return "1.0";
    }

    @Override
    public String getLoginPage() {
        return "QuadaZaLogin";
    }

    @Override
    public String getHomePage() {
        return "QuadaZaHome";
    }
}
