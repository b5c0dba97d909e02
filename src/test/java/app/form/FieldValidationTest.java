package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.views.FormFieldView;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question form of the videos screen: each field's own checks by its options, the server's check of the video named, then it submits. */
@RunWith(RobolectricTestRunner.class)
public class FieldValidationTest {
    @Test
    public void theQuestionFormChecksItsFieldsThenSends() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            app.tap("askButton");
            BaseScreen form = app.top();
            FormFieldView initials = field(form, "initials");
            assertFalse("an empty field is invalid", initials.isFieldValid());
            RunningApp.type(form, "initials", "ab1");
            assertFalse(initials.isFieldValid());
            assertEquals("Three capitals", FieldValidatorKt.getValidationError(initials));
            RunningApp.type(form, "initials", "ANN");
            assertTrue(initials.isFieldValid());
            assertTrue("a locked field always passes", field(form, "member").isFieldValid());

            FormFieldView question = field(form, "question");
            RunningApp.type(form, "question", "Why?");
            assertFalse("shorter than its min_length", question.isFieldValid());
            RunningApp.type(form, "question", "x".repeat(201));
            assertFalse("longer than its max_length", question.isFieldValid());
            RunningApp.type(form, "question", "How often should I stretch?");
            assertTrue(question.isFieldValid());

            FormFieldView video = field(form, "video");
            RunningApp.type(form, "video", "Yoga");
            RunningApp.await(() -> FieldValidatorKt.getValidationError(video) != null);
            assertEquals("No video is named Yoga.", FieldValidatorKt.getValidationError(video));
            RunningApp.type(form, "video", "Stretching");
            assertTrue(RunningApp.await(video::isFieldValid));

            field(form, "phone").setTextValue("2025550123");
            app.tap("sendButton");
            assertTrue(RunningApp.dialogText(), app.server.records("7", "video_questions").toString().contains("How often should I stretch?"));
        }
    }

    static FormFieldView field(BaseScreen screen, String name) {
        return (FormFieldView) screen.valdaLor.get(name);
    }
}
