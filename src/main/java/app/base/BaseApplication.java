package app.base;

import android.app.Application;

import com.gardafen.members.sdk.SdkInstance;
import com.gardafen.members.sdk.api.ApiClient;

import res.StringIds;

public abstract class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        onSetup();
        // The request token every API call sends: this build's, from its resources.
        ApiClient.requestToken = getString(StringIds.apiRequestToken);
        SdkInstance.getInstance(this);
        onPostSetup();
    }

    protected abstract void onSetup();

    protected abstract void onPostSetup();
}
