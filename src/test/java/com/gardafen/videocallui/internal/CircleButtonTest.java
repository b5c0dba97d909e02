/*
 * Builds a CircleButton under the app's theme and feeds it synthetic touches. Without a click
 * listener a release is not consumed. With one, a press is consumed without a click, and the
 * release then clicks once.
 */
package com.gardafen.videocallui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import com.quadaza.globalityhealth.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MotionEvent event(int action) {
        // Down time and event time 0, position (5, 5), no meta state.
        return MotionEvent.obtain(0, 0, action, 5f, 5f, 0);
    }

    @Test
    public void clicksOnReleaseOnlyWithAListener() {
        // Resolving an app string confirms the app's resources are loaded, which the themed
        // context below depends on.
        assertEquals("QuadaZa", app.getString(R.string.app_name));
        // The theme wrapper supplies the styled attributes the button reads, and the null
        // attribute set leaves every XML attribute at its default.
        CircleButton button = new CircleButton(new ContextThemeWrapper(app, R.style.AppTheme), null);

        // No listener yet, so the release is not consumed and returns false.
        assertFalse(button.onTouchEvent(event(MotionEvent.ACTION_UP)));

        AtomicInteger clicks = new AtomicInteger();
        button.setOnClickListener(v -> clicks.incrementAndGet());
        assertTrue(button.onTouchEvent(event(MotionEvent.ACTION_DOWN)));
        assertEquals(0, clicks.get());
        assertTrue(button.onTouchEvent(event(MotionEvent.ACTION_UP)));
        assertEquals(1, clicks.get());
    }
}
