/*
 * After a submit response without errors, passes the response JSON to the screen's delegate if it
 * is a JsonCallback, then pops the screen.
 */
package app.screens;

import com.gardafen.members.sdk.api.UrlResponse;

import app.screens2.BaseScreen;
import app.ui.JsonCallback;

public final class DelegateSubmitScreen extends BaseScreen
{
    @Override
    public void onUrlResponse(UrlResponse r)
    {
        super.onUrlResponse(r);
        if(r.hasErrors()) return;

        if(screen.delegate != null && screen.delegate instanceof JsonCallback)
        {
            ((JsonCallback)screen.delegate).onJsonReceived(r.responseJSON);
        }

        activity.rootController.popScreen(true, false, null);
    }
}
