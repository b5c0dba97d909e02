package com.ixsafen.android.sdk.capture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsafen.android.sdk.capture.DocumentType;
import com.ixsafen.android.sdk.capture.ExitCode;
import com.ixsafen.android.sdk.capture.IxsafenConfig;
import com.ixsafen.android.sdk.capture.ui.options.FlowStep;
import com.ixsafen.android.sdk.capture.upload.Captures;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

/** The capture flow as the identity-capture entry starts it: the splash, then the document picker for the member's country or the selfie video's permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en-rUS")
public class CaptureFlowTest {
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static IxsafenSplashActivity launch(FlowStep... steps) {
        IxsafenConfig config = IxsafenConfig.builder(RuntimeEnvironment.getApplication()).withSDKToken("tok").withCustomFlow(steps).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxsafenSplashActivity.class).putExtra(IxsafenConfig.KEY_CONFIG, config);
        return Robolectric.buildActivity(IxsafenSplashActivity.class, intent).setup().get();
    }

    @Test
    public void aDeniedCameraEndsTheSelfieVideoStepWithItsExitCode() throws Exception {
        IxsafenSplashActivity activity = launch(FlowStep.WELCOME, FlowStep.CAPTURE_FACE, FlowStep.FINAL);
        for (int i = 0; i < 100 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(ExitCode.CAMERA_PERMISSION_DENIED, shadowOf(activity).getResultIntent().getSerializableExtra(IxsafenFlowResult.KEY_EXIT_CODE));
    }

    @Test
    public void thePickedDocumentEndsADocumentOnlyFlow() throws Exception {
        IxsafenSplashActivity activity = launch(FlowStep.WELCOME, FlowStep.CAPTURE_DOCUMENT, FlowStep.FINAL);
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list = findList(activity.getWindow().getDecorView());
            if (list != null) {
                list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 1600);
            }
        }
        assertEquals(1, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(com.ixsafen.android.sdk.capture.R.id.tvDocumentType);
        assertEquals("Passport", first.getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Captures captures = (Captures) shadowOf(activity).getResultIntent().getSerializableExtra(IxsafenFlowResult.KEY_CAPTURES);
        assertEquals(List.of(DocumentType.PASSPORT.getId()), captures.getDocumentIds());
    }
}
