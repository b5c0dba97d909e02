/*
 * Robolectric shadow for AbsSpinner whose setSelection runs the framework's own method instead of
 * ShadowAbsSpinner's version.
 */
package com.quadaza.globalityhealth;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** A spinner's selection as a device makes it: the listener hears of a new position once the spinner lays out, not on every call. */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
    @RealObject private AbsSpinner spinner;

    @Implementation
    protected void setSelection(int position) {
        // Calling spinner.setSelection here would land back in this shadow; the reflector's
        // @Direct call reaches AbsSpinner's real method past any shadow.
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    /**
     * Robolectric binds this interface to AbsSpinner; it only needs the one direct method.
     */
    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
