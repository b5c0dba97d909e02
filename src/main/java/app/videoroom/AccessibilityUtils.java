/*
 * Asks the system AccessibilityManager for the given context whether touch exploration, the mode
 * that screen readers use, is turned on.
 */
package app.videoroom;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public abstract class AccessibilityUtils {

    public static boolean isTouchExplorationEnabled2(Context context){
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager.isTouchExplorationEnabled();
    }
}
