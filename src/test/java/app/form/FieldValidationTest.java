package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screens2.BaseScreen;
import app.screens2.MembersApp;

import com.gardafen.members.sdk.views.FormFieldView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A form text field's own checks, by the options its definition gives. */
@RunWith(RobolectricTestRunner.class)
public class FieldValidationTest {
    static final String FORM = "{\"name\":\"Card\",\"title\":\"Card\",\"osController\":{\"iOS\":\"CardViewController\"},\"fields\":["
            + "{\"name\":\"code\",\"type\":\"formTextField\",\"title\":\"Code\",\"params\":\"TDFieldOptionRegexValidation\","
            + "\"data\":{\"regex\":\"[A-Z]{3}\",\"regex_error_message\":\"Three capitals\"}},"
            + "{\"name\":\"month\",\"type\":\"formTextField\",\"title\":\"Month\",\"params\":\"TDFieldOptionMonth\"},"
            + "{\"name\":\"member\",\"type\":\"formTextField\",\"title\":\"Member\",\"params\":\"TDFieldOptionLocked\"}]}";

    @Test
    public void regexRuleGivesItsMessageAndAnEmptyFieldIsInvalid() throws Exception {
        try (MembersApp app = new MembersApp(FORM)) {
            FormFieldView code = field(app.push("Card"), "code");
            assertFalse(code.isFieldValid());
            code.getEditText().setText("ab1");
            assertFalse(code.isFieldValid());
            assertEquals("Three capitals", FieldValidatorKt.getValidationError(code));
            code.getEditText().setText("ABC");
            assertTrue(code.isFieldValid());
        }
    }

    @Test
    public void monthIsOneToTwelveAndALockedFieldAlwaysPasses() throws Exception {
        try (MembersApp app = new MembersApp(FORM)) {
            BaseScreen screen = app.push("Card");
            FormFieldView month = field(screen, "month");
            month.getEditText().setText("00");
            assertFalse(month.isFieldValid());
            month.getEditText().setText("12");
            assertTrue(month.isFieldValid());
            assertTrue(field(screen, "member").isFieldValid());
        }
    }

    static FormFieldView field(BaseScreen screen, String name) {
        return (FormFieldView) screen.valdaLor.get(name);
    }
}
