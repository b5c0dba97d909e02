/*
 * Application subclass that installs a new SdkConfig on SdkCore in onSetup and sets four SdkCore
 * color fields later, in onPostSetup.
 */
package com.quadaza.globalityhealth;

import app.base.BaseApplication;

import com.gardafen.members.sdk.SdkCore;

import com.gardafen.members.sdk.SdkConfig;

public class App extends BaseApplication {
    @Override
    protected void onSetup() {
        SdkCore.config = new SdkConfig();
    }

    @Override
    protected void onPostSetup() {
        SdkCore.accentColor = -7953908;
        SdkCore.primaryColor = -16759232;
        SdkCore.primaryDarkColor = -16759232;
        SdkCore.alertColor = -1692628;
    }
}
