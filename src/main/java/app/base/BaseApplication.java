package app.base;

import android.app.Application;

import com.gardafen.members.sdk.SdkInstance;

public abstract class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        onSetup();
        SdkInstance.getInstance(this);
        onPostSetup();
    }

    protected abstract void onSetup();

    protected abstract void onPostSetup();
}
