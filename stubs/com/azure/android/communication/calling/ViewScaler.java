// Stand-in for Azure Communication Services calling (not served by the registry): scales a view to the video size.
package com.azure.android.communication.calling;

import android.graphics.Point;
import android.view.View;

final class ViewScaler {
    static void scale(View view, int width, int height, int videoWidth, int videoHeight, boolean fit, Point panOffset) {
        if (view == null || width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) return;
        float sx = (float) width / videoWidth, sy = (float) height / videoHeight;
        float s = fit ? Math.min(sx, sy) : Math.max(sx, sy);
        view.setScaleX(s * videoWidth / width);
        view.setScaleY(s * videoHeight / height);
        view.setTranslationX(panOffset.x);
        view.setTranslationY(panOffset.y);
    }
}
