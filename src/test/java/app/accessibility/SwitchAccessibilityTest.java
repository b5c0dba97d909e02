/*
 * Checks what a switch cell puts on its accessibility node, using a signed-in app under
 * Robolectric. It reads the node of the videos screen's "captions" cell twice: first with no
 * screen reader running, then after the shadowed AccessibilityManager reports touch exploration.
 * It expects nothing in the first case, and its label, the role "switch" and a checked-state text
 * in the second. It then reads the node once more after checking the cell.
 */
package app.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A switch cell's delegate speaks its label, role and state to a voice assistant, and stays silent without one. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccessibilityTest {
    @Test
    public void theSwitchCellSaysItsLabelRoleAndState() throws Exception {
        // SdkCore.enabled is static and outlives this test, so its value is kept here and put back
        // in the finally block whatever the outcome.
        boolean automation = SdkCore.enabled;
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            SwitchFieldCell cell = (SwitchFieldCell) app.top().valdaLor.get("captions");
            // With no accessibility service running, the cell sets no state description, so the
            // node's stays null.
            assertNull(describe(cell).getStateDescription());

            // The flag stays cleared only for the checks that follow and is restored afterwards.
            SdkCore.enabled = false;
            AccessibilityManager manager = (AccessibilityManager) app.activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Enabling the shadow manager and touch exploration makes the app see a running screen
            // reader, and only then does the cell fill in its spoken texts.
            shadowOf(manager).setEnabled(true);
            shadowOf(manager).setTouchExplorationEnabled(true);
            AccessibilityNodeInfo info = describe(cell);
            assertEquals("Show captions.", info.getContentDescription().toString());
            // The role description is read through AccessibilityNodeInfoCompat, the androidx
            // wrapper over the same node.
            assertEquals("switch", androidx.core.view.accessibility.AccessibilityNodeInfoCompat.wrap(info).getRoleDescription().toString());
            // Only the start of the state text is checked, so whatever follows "Double tap to
            // activate." is left free.
            assertTrue(info.getStateDescription().toString().startsWith("not selected. Double tap to activate."));
            cell.setChecked(true);
            // A fresh node is described after checking, since describe builds a new node on every
            // call rather than updating the earlier one.
            assertTrue(describe(cell).getStateDescription().toString().startsWith("selected. Double tap to activate."));
        } finally {
            SdkCore.enabled = automation;
        }
    }

    /**
     * Obtains an empty node and lets the cell fill it the way the framework would, so the result
     * reflects the cell's state at the moment of the call.
     */
    static AccessibilityNodeInfo describe(SwitchFieldCell cell) {
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        cell.onInitializeAccessibilityNodeInfo(info);
        return info;
    }
}
