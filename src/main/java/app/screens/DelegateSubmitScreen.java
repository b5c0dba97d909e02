package app.screens;

import com.gardafen.members.sdk.api.UrlResponse;

import app.screens2.BaseScreen;
import app.ui.JsonCallback;

public final class DelegateSubmitScreen extends BaseScreen
{
    @Override
    public void onSubmitResult(UrlResponse r)
    {
        super.onSubmitResult(r);

        // Hands the response to the screen that opened this one, then goes back right away.
        if(appState.delegate != null && appState.delegate instanceof JsonCallback)
        {
            ((JsonCallback)appState.delegate).onJsonReceived(r.responseJSON);
        }

        host.navigator.goBack();
    }
}
