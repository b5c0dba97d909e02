/*
 * Gives view-controller actions one place to reach the base and current screens, both activities
 * and the screen stack controller. It also holds the current request, whose setter lets it be
 * replaced, the URL response, the shared params and the views keyed by name. The action handlers
 * read the stack controller and response from it to navigate.
 */
package app.viewcontroller;

import android.view.View;

import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Screen;

import java.util.HashMap;
import java.util.LinkedHashMap;

public interface VcDataProvider {
    BaseScreen getBaseScreen();

    BaseScreen getCurrentScreen();

    MainActivity getMainActivity();

    MainActivity2 getMainActivity2();

    ScreenStackController getScreenStackController();

    Screen getScreen();

    RequestParams getRequest();

    void setRequest(RequestParams request);

    RequestParams getRequestParams();

    HashMap<String, Object> getSharedParams();

    UrlResponse getUrlResponse();

    LinkedHashMap<String, View> getViewsByName();
}
