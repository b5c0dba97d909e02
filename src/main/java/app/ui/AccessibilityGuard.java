/*
 * Accessibility delegate that drops hover-enter and accessibility-focus events, and refuses the
 * accessibility-focus action, while MainActivity reports accessibility as blocked. The focus
 * action is also refused when SdkCore.flagV is set. Every other event and action goes to the
 * default delegate behaviour.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;

public class AccessibilityGuard extends View.AccessibilityDelegate {


    @Override
    public void sendAccessibilityEvent(View view, int eventType) {

        switch(eventType) {

            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:

                // Returning here drops the event entirely instead of passing it on.
                // MainActivity.instance must already be set when either event type arrives.
                if(MainActivity.instance.isAccessibilityBlocked()) {
                    return;
                }

                break;

        }

        super.sendAccessibilityEvent(view, eventType);

    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {

        if(action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS &&
                (MainActivity.instance.isAccessibilityBlocked() || SdkCore.flagV)) {
            return false;
        }

        return super.performAccessibilityAction(view, action, bundle);

    }

}
