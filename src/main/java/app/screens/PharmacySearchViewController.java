package app.screens;

import app.navigation.ScreenArgs;
import app.screens2.BaseScreen;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;

import java.util.HashMap;
import java.util.Locale;

public class PharmacySearchViewController extends BaseScreen {
    public int visibleItemLimit = 10;

    public static String formatDistance(String distance) {
        try {
            return String.format(Locale.US, "%.1f mi", Double.parseDouble(distance));
        } catch (NumberFormatException e) {
            return distance;
        }
    }

    public String getManualEntryButtonText() { return SdkCore.config.localize("Add manually"); }
    public String getManualEntryPromptText() { return ""; }
    public boolean hasMoreItems() { return false; }
    public boolean handleBack() { return false; }
    public void applyFonts() { }
    public void onShown(ScreenArgs args, HashMap values) { }
    public void onClosed() { }
    public void onDestroyed() { }
    public void onLowMemory() { }
    public void onPaused() { }
    public void onResumed() { }
    public void onRestored() { }

    public void onApiError(ApiError error) {
        if (error != null && error.message != null) activity.showError(error.message);
    }

    @Override
    public void onScreenShown(ScreenArgs args, HashMap state) {
        super.onScreenShown(args, state);
        onShown(args, state);
    }

    @Override
    public void onScreenHidden() { super.onScreenHidden(); onClosed(); }

    @Override
    public void onScreenDestroyed() { super.onScreenDestroyed(); onDestroyed(); }

    @Override
    public void onPause() { super.onPause(); onPaused(); }

    @Override
    public void onResume() { super.onResume(); onResumed(); }
}
