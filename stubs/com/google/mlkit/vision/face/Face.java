// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not serve.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleY;

    /**
     * Public here; in ML Kit, only the detector creates Face objects.
     */
    public Face(Rect boundingBox, float headEulerAngleY) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
    }

    public Rect getBoundingBox() { return boundingBox; }

    public float getHeadEulerAngleY() { return headEulerAngleY; }
}
