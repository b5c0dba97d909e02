package app.base;

import android.app.Application;

import com.gardafen.members.sdk.SdkInstance;

/** The app's Application: its setup runs, then the SDK starts, then its post-setup. */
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
