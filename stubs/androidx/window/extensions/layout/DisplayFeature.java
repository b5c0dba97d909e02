// Stand-in for androidx.window.extensions.layout.DisplayFeature (window-extensions, not served by the registry).
package androidx.window.extensions.layout;

import android.graphics.Rect;

public interface DisplayFeature {
    Rect getBounds();
}
