// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not serve.
package com.google.mlkit.vision.face;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private FaceDetection() {}

    /** Without the detection model every image yields no faces. */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override public Task<List<Face>> process(InputImage image) { return Tasks.forResult(Collections.<Face>emptyList()); }
            @Override public void close() {}
            public Feature[] getOptionalFeatures() { return new Feature[0]; }
        };
    }
}
