package com.ixsafen.android.sdk.capture.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsafen.android.sdk.capture.DocumentType;
import com.ixsafen.android.sdk.capture.IxsafenConfig;
import com.ixsafen.android.sdk.capture.ui.options.FlowStep;
import com.ixsafen.android.sdk.capture.upload.Captures;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The capture flow as the identity-capture entry starts it: the splash, then the document picker for the member's country. */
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

    @Test
    public void thePickedDocumentEndsADocumentOnlyFlow() throws Exception {
        IxsafenConfig config = IxsafenConfig.builder(RuntimeEnvironment.getApplication()).withSDKToken("tok")
                .withCustomFlow(new FlowStep[] {FlowStep.WELCOME, FlowStep.CAPTURE_DOCUMENT, FlowStep.FINAL}).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxsafenSplashActivity.class).putExtra(IxsafenConfig.KEY_CONFIG, config);
        ActivityController<IxsafenSplashActivity> controller = Robolectric.buildActivity(IxsafenSplashActivity.class, intent).setup();
        IxsafenSplashActivity activity = controller.get();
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
