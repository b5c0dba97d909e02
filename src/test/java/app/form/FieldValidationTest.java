/*
 * Drives the question form opened from the videos screen of a signed-in app and checks how its
 * fields validate and how it submits to the test server. The first test taps send while a field is
 * invalid, then fixes each field in turn, including one whose check waits on a server answer, and
 * ends with a successful send. The second types a phone number key by key and reads back both the
 * formatted text and the field's JSON value.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.views.FormFieldView;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question form of the videos screen: a field in error keeps it from sending; each field's own checks by its options, the server's check of the video named, then it submits; the phone takes its country's format. */
@RunWith(RobolectricTestRunner.class)
public class FieldValidationTest {
    @Test
    public void theQuestionFormChecksItsFieldsThenSends() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            app.tap("askButton");
            BaseScreen form = app.top();
            RunningApp.type(form, "initials", "ab");
            app.tap("sendButton");
            // Records are looked up by member "7" and collection, and none stored means the send
            // was blocked.
            assertEquals("a field in error keeps the form from sending", 0, app.server.records("7", "video_questions").size());
            // Sending also marks the failing field with the Error status, besides refusing to
            // submit.
            assertEquals(FormFieldView.FormStatus.Error, field(form, "initials").getFormStatus());
            FormFieldView initials = field(form, "initials");
            assertFalse("an empty field is invalid", initials.isFieldValid());
            RunningApp.type(form, "initials", "ab1");
            assertFalse(initials.isFieldValid());
            // getValidationError gives the text shown for the current failure; here the initials
            // must be three capitals.
            assertEquals("Three capitals", FieldValidatorKt.getValidationError(initials));
            RunningApp.type(form, "initials", "ANN");
            assertTrue(initials.isFieldValid());
            assertTrue("a locked field always passes", field(form, "member").isFieldValid());

            FormFieldView question = field(form, "question");
            RunningApp.type(form, "question", "Why?");
            assertFalse("shorter than its min_length", question.isFieldValid());
            // 201 characters is over the field's max_length.
            RunningApp.type(form, "question", "x".repeat(201));
            assertFalse("longer than its max_length", question.isFieldValid());
            RunningApp.type(form, "question", "How often should I stretch?");
            assertTrue(question.isFieldValid());

            FormFieldView video = field(form, "video");
            RunningApp.type(form, "video", "Yoga");
            // The video name is checked against the server, so the error appears only after that
            // answer arrives, and await polls until it does.
            RunningApp.await(() -> FieldValidatorKt.getValidationError(video) != null);
            assertEquals("No video is named Yoga.", FieldValidatorKt.getValidationError(video));
            RunningApp.type(form, "video", "Stretching");
            // await hands back whether the condition came to hold, so this asserts that the field
            // became valid within the wait.
            assertTrue(RunningApp.await(video::isFieldValid));

            // The phone is set directly in international form rather than typed, which is all the
            // send needs from it.
            field(form, "phone").setTextValue("+12025550123");
            app.tap("sendButton");
            // The text of any open dialog is the failure message, so a send that raised an error
            // says why.
            assertTrue(RunningApp.dialogText(), app.server.records("7", "video_questions").toString().contains("How often should I stretch?"));
        }
    }

    @Test
    public void aPhoneNumberTypedKeyByKeyTakesItsCountrysFormat() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            app.tap("askButton");
            FormFieldView phone = field(app.top(), "phone");
            EditText edit = RunningApp.find(phone, EditText.class);
            // Each key is inserted at the cursor as a keyboard would, so the field's formatter
            // runs after every character.
            for (char key : "5555550123".toCharArray()) edit.getText().insert(edit.getSelectionStart(), String.valueOf(key));
            assertEquals("+1 555-555-0123", edit.getText().toString());
            // The field value keeps the country apart from the number, as a JSON object.
            assertEquals("{\"countryName\":\"US\",\"countryCode\":\"1\",\"phoneNumber\":\"555-555-0123\"}", phone.getFieldValue());
        }
    }

    /**
     * Looks up the view the screen registered under the field's name. A missing name gives null,
     * and a view that is not a form field throws ClassCastException.
     */
    static FormFieldView field(BaseScreen screen, String name) {
        return (FormFieldView) screen.valdaLor.get(name);
    }
}
