// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the registry does not serve.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.util.List;

public interface FaceDetector extends Closeable, com.google.android.gms.common.api.OptionalModuleApi {
    Task<List<Face>> process(InputImage image);

    @Override
    void close();
}
