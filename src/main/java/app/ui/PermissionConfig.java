package app.ui;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/** The permissions a video visit needs. */
public final class PermissionConfig {
    public static final List<String> PERMISSIONS = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    private PermissionConfig() {}
}
