/*
 * Tests that screens build the right view class for each field type and that field views react as
 * configured. The first test checks the videos screen's registered views by field name and which
 * fields render nested inside flows, carousels and containers. It then clicks a field whose states
 * hide another and opens the question form. The second test waits for the video field's player to
 * load the named video from the test server.
 */
package app.form2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.views.AnimatedDotsView;
import com.gardafen.members.sdk.views.CarouselField;
import com.gardafen.members.sdk.views.CarouselView2;
import com.gardafen.members.sdk.views.FabFieldView;
import com.gardafen.members.sdk.views.FieldFlowLayout;
import com.gardafen.members.sdk.views.SleepTrackerView;
import com.gardafen.members.sdk.views.TabBarView;
import com.gardafen.members.sdk.views.DividerView2;
import com.gardafen.members.sdk.views.FieldSelectorView;
import com.gardafen.members.sdk.views.FieldView3;
import com.gardafen.members.sdk.views.IconButtonView;
import com.gardafen.members.sdk.views.OptionListView;
import com.gardafen.members.sdk.views.SliderFieldView;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.gardafen.members.sdk.views.VideoFieldView;
import com.gardafen.members.sdk.views.form.text.field.container.PhoneNumberFieldView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.BorderedPanelView;

/** From home, the videos screen and its question form: each field gets the view of its type; a click's states change the tagged views. */
@RunWith(RobolectricTestRunner.class)
public class FieldRendererTest {
    @Test
    public void eachFieldGetsTheViewOfItsTypeAndAClickAppliesItsStates() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            BaseScreen videos = app.top();
            // Confirms the tap reached the videos screen before its fields are read.
            assertEquals("HealthVideos", app.activity.getCurrentScreenName());
            // Kept so its visibility can be read again after the click below.
            View intro = videos.valdaLor.get("intro");
            assertEquals(FormTextLabelTextView.class, intro.getClass());
            assertEquals(SwitchFieldCell.class, videos.valdaLor.get("captions").getClass());
            assertEquals(CarouselField.class, videos.valdaLor.get("chapters").getClass());
            assertEquals(BorderedPanelView.class, videos.valdaLor.get("about").getClass());
            assertEquals(SliderFieldView.class, videos.valdaLor.get("speed").getClass());
            assertEquals(FieldSelectorView.class, videos.valdaLor.get("shelf").getClass());
            assertEquals(DividerView2.class, videos.valdaLor.get("rule").getClass());
            assertEquals(OptionListView.class, videos.valdaLor.get("steps").getClass());
            assertEquals(IconButtonView.class, videos.valdaLor.get("save").getClass());
            assertEquals(FieldView3.class, videos.valdaLor.get("gap").getClass());
            assertEquals(TabBarView.class, videos.valdaLor.get("tabs").getClass());
            assertEquals(SleepTrackerView.class, videos.valdaLor.get("watched").getClass());
            assertEquals(CarouselView2.class, videos.valdaLor.get("related").getClass());
            assertEquals(AnimatedDotsView.class, videos.valdaLor.get("loading").getClass());
            assertEquals(FabFieldView.class, videos.valdaLor.get("askFab").getClass());
            assertEquals(FieldFlowLayout.class, videos.valdaLor.get("topics").getClass());
            // The topic names appearing in a row, separated by "|", show that the nested fields
            // rendered in order inside their parent.
            assertTrue("a flow's and a carousel's fields render inside them", RunningApp.texts(videos.getScreenView()).contains("Moving|Sleep|Walking|Breathing"));
            assertTrue(videos.valdaLor.get("hideIntro") instanceof FieldView);
            // This field starts hidden.
            assertEquals(View.GONE, videos.valdaLor.get("transcript").getVisibility());
            FieldContainerLayout box = (FieldContainerLayout) videos.valdaLor.get("videoTitle");
            // A container holds its child views but does not register them on the screen, so
            // "videoName" is absent from valdaLor.
            assertTrue("a container's fields render inside it, unregistered", box.getChildCount() > 0 && !videos.valdaLor.containsKey("videoName"));

            // Clicking applies this field's states to the views they tag: intro is hidden, while
            // captions, not tagged, stays visible.
            videos.valdaLor.get("hideIntro").performClick();
            assertEquals(View.GONE, intro.getVisibility());
            assertEquals(View.VISIBLE, videos.valdaLor.get("captions").getVisibility());

            app.tap("askButton");
            BaseScreen form = app.top();
            assertEquals(FormFieldView.class, form.valdaLor.get("question").getClass());
            // A phone field is still a FormFieldView but wraps a phone-number container inside it.
            assertTrue(((FormFieldView) form.valdaLor.get("phone")).getFormContainer() instanceof PhoneNumberFieldView);
            // Form fields sit directly in the screen's content layer rather than in a nested
            // container.
            assertTrue(form.valdaLor.get("question").getParent() == form.contentLayer);
        }
    }

    @Test
    public void theVideoPlayerPreparesTheVideoItsScreenNames() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            VideoFieldView video = (VideoFieldView) app.top().valdaLor.get("video");
            // The player view is the video field's first child.
            Player player = ((PlayerView) video.getChildAt(0)).getPlayer();
            // Tracks appear only once the player has fetched and prepared the media, so this waits
            // for that.
            assertTrue(RunningApp.await(() -> player.getCurrentTrackGroups().length > 0));
            TrackGroupArray tracks = player.getCurrentTrackGroups();
            // The first track's first format describes the served video: H.264 ("video/avc") at 32
            // pixels wide.
            assertEquals("video/avc", tracks.get(0).getFormat(0).sampleMimeType);
            assertEquals(32, tracks.get(0).getFormat(0).width);
            // The player is prepared but not told to start, so playback waits for the member.
            assertFalse(player.getPlayWhenReady());
            // The test server's request log shows that the file the screen named was fetched.
            assertTrue(app.server.requests.contains("GET /videos/stretching.mkv"));
        }
    }
}
