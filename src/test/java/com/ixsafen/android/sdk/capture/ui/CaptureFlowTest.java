/*
 * Drives the identity-capture activity end to end under Robolectric. startCapture taps through the
 * app to the verify button, puts the started-for-result intent in a one-element array, and builds
 * the capture activity from that intent. list lays out the document list so its rows exist, and
 * returnResult hands the finished activity's result back to the app. One test refuses the camera
 * and then leaves the flow, and expects the app's reminder dialog and no check record. The other
 * registers a front camera, steers the frames through CaptureDevice.yaw, and expects one check
 * record tied to the returned face id.
 */
package com.ixsafen.android.sdk.capture.ui;

import static org.junit.Assert.assertEquals;
import static com.quadaza.globalityhealth.RunningApp.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixsafen.android.sdk.capture.upload.Captures;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

/** Identity verification as a member reaches it from home: the capture flow (document, face video) against the identity service's stand-in, then the check on the members server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureDevice.Sensor.class, CaptureDevice.Planes.class, CaptureDevice.Jpeg.class, CaptureDevice.Faces.class, CaptureDevice.Encoder.class})
public class CaptureFlowTest {
    // Server record path where the check is stored; both tests count or read the records at this
    // path.
    private static final String CHECK = "screens/quadaza/ixsafen_create_check";

    /** Verify identity, Start: the capture flow the app starts, run by the device; returns once its document list shows. */
    private static IxsafenSplashActivity startCapture(RunningApp app, IntentForResult[] started) throws Exception {
        // On a second call within the same test the app may already show the verification screen,
        // so the identity button is tapped only when it is not.
        if (!"IdentityVerification".equals(app.activity.getCurrentScreenName())) app.tap("identityButton");
        app.tap("verifyButton");
        // The started intent leaves through the array because the method returns the activity;
        // returnResult later needs that intent to route the result back to the app.
        started[0] = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(IxsafenSplashActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before the
        // list is searched for.
        IxsafenSplashActivity flow = Robolectric.buildActivity(IxsafenSplashActivity.class, started[0].intent).setup().get();
        assertTrue(RunningApp.await(() -> list(flow) != null && list(flow).getChildCount() > 0));
        return flow;
    }

    private static RecyclerView list(IxsafenSplashActivity flow) {
        RecyclerView list = find(flow.getWindow().getDecorView(), RecyclerView.class);
        if (list != null) {
            // RecyclerView creates its row views only during layout, and nothing lays this window
            // out, so an exact 480 by 1600 pass is forced on each lookup; without it getChildCount
            // stays zero and the wait in startCapture never succeeds.
            list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        return list;
    }

    /** RunningApp.await, for the steps that take the device seconds (recording, upload) on a busy machine. */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs up to ten rounds of RunningApp.await and returns at the first round that sees the
        // condition true, so the total wait is up to ten times that helper's; it returns false
        // only when every round fails.
        for (int i = 0; i < 10; i++) {
            if (RunningApp.await(condition)) return true;
        }
        return false;
    }

    /** The result the flow finished with goes back to the app, as Android hands it. */
    private static void returnResult(RunningApp app, IntentForResult started, IxsafenSplashActivity flow) {
        // The flow must already have called finish, or its result code and intent are not final;
        // receiveResult then calls the app activity's onActivityResult with them, as the platform
        // would.
        assertTrue(flow.isFinishing());
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
    }

    @Test
    public void aRefusedCameraOrALeftFlowEndsWithItsMessageAndNoCheck() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            IntentForResult[] started = new IntentForResult[1];
            IxsafenSplashActivity flow = startCapture(app, started);
            // Tapping the first document asks for the camera; Robolectric only records that
            // request, so the answer below is delivered by hand.
            list(flow).getChildAt(0).performClick();
            assertTrue(RunningApp.await(() -> shadowOf(flow).getLastRequestedPermission() != null));
            PermissionsRequest request = shadowOf(flow).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            flow.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            // The condition is never true; the call only lets the flow's queued work run for the
            // helper's full wait before the result is read.
            RunningApp.await(() -> false);
            returnResult(app, started[0], flow);
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Complete ID verification to continue")));

            ShadowDialog.getLatestDialog().dismiss();
            // The second attempt is left with back instead of a refusal, and it must end with the
            // same message.
            IxsafenSplashActivity left = startCapture(app, started);
            left.onBackPressed();
            returnResult(app, started[0], left);
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("Complete ID verification to continue")));
            // Neither ending may reach the server, so no check record exists after either attempt.
            assertEquals(0, app.server.records("7", CHECK).size());
        }
    }

    @Test
    public void aMemberPicksADocumentRecordsTheFaceVideoAndTheServerHoldsTheCheck() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            // The device: a front camera, and the member allows camera and microphone.
            CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Camera "1" is registered as front-facing with a 270 degree sensor orientation before
            // the flow opens, so it is present when the flow looks for cameras.
            shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            shadowOf((CameraManager) app.activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
            // Both permissions are granted up front, so unlike the refusal test no permission
            // answer has to be delivered by hand.
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

            IntentForResult[] started = new IntentForResult[1];
            IxsafenSplashActivity flow = startCapture(app, started);
            // The first row's texts must begin with the passport entry, so the click below chooses
            // the passport.
            assertTrue(RunningApp.texts(list(flow).getChildAt(0)).startsWith("Passport|"));
            list(flow).getChildAt(0).performClick();
            // The face video: the display gives the viewfinder its texture; the member faces the camera, then turns left and right.
            CaptureDevice.yaw = 0;
            assertTrue(RunningApp.await(() -> find(flow.getWindow().getDecorView(), TextureView.class) != null));
            TextureView preview = find(flow.getWindow().getDecorView(), TextureView.class);
            // Robolectric gives the TextureView no surface of its own, so the test attaches one
            // and calls the listener itself; recording is awaited only after this.
            SurfaceTexture texture = new SurfaceTexture(false);
            preview.setSurfaceTexture(texture);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
            assertTrue(waitFor(() -> CaptureDevice.recording));
            CaptureDevice.yaw = -30;
            // The frame count is read before the left turn, and the right turn waits until
            // CaptureDevice.seen has grown by five from it, so at least five frames arrive at yaw
            // -30.
            int seen = CaptureDevice.seen;
            assertTrue(waitFor(() -> CaptureDevice.seen >= seen + 5));
            CaptureDevice.yaw = 30;
            // After the right turn the primary button is awaited and clicked, and the flow must
            // then finish.
            assertTrue(waitFor(() -> flow.findViewById(com.ixsafen.android.sdk.capture.R.id.btnPrimary) != null));
            flow.findViewById(com.ixsafen.android.sdk.capture.R.id.btnPrimary).performClick();
            assertTrue(waitFor(flow::isFinishing));
            // The Captures extra is read before the result goes back, so its face id can be
            // compared with what the app sends to the server.
            Captures captures = (Captures) shadowOf(flow).getResultIntent().getSerializableExtra(IxsafenFlowResult.KEY_CAPTURES);
            returnResult(app, started[0], flow);
            // Delivering the result must create exactly one check record, whose applicant id and
            // motion_capture are checked against the capture.
            assertTrue(RunningApp.await(() -> app.server.records("7", CHECK).size() == 1));
            JsonObject check = app.server.records("7", CHECK).get(0).getAsJsonObject();
            assertEquals("ap-7", check.get("applicant_id").getAsString());
            assertEquals(captures.getFaceId(), check.get("motion_capture").getAsString());
        }
    }
}
