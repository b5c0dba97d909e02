package app.form2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.screens2.BaseScreen;
import app.screens2.MembersApp;

import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.SwitchFieldCell;
import com.gardafen.members.sdk.views.form.text.field.container.PhoneNumberFieldView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The renderer builds each field's view by its type as a screen is shown; a click's field states change the tagged views. */
@RunWith(RobolectricTestRunner.class)
public class FieldRendererTest {
    static final String FORM = "{\"name\":\"Form\",\"title\":\"Form\",\"osController\":{\"iOS\":\"FormViewController\"},\"fields\":["
            + "{\"name\":\"hello\",\"type\":\"text\",\"title\":\"Hello\",\"data\":{\"actionEventStatesTags\":\"notice\"}},"
            + "{\"name\":\"email\",\"type\":\"formTextField\",\"title\":\"Email\"},"
            + "{\"name\":\"phone\",\"type\":\"formTextField\",\"title\":\"Phone\",\"params\":\"TDFieldOptionPhoneNumber\",\"options\":[{\"text\":\"US\",\"value\":\"1\",\"name\":\"US\"}]},"
            + "{\"name\":\"status\",\"type\":\"cellWithSwitch\",\"title\":\"Active\"},"
            + "{\"name\":\"secret\",\"type\":\"text\",\"title\":\"Secret\",\"params\":\"TDFieldOptionHidden\"},"
            + "{\"name\":\"box\",\"type\":\"container\",\"fieldLayouts\":[{\"layout-id\":\"row\",\"containerFields\":[{\"name\":\"inner\",\"type\":\"text\",\"title\":\"Inner\"}]}]},"
            + "{\"name\":\"odd\",\"type\":\"noSuchType\",\"title\":\"Odd\"},"
            + "{\"name\":\"hide\",\"type\":\"callToActionButton\",\"title\":\"Hide\",\"data\":{\"actionEventStates\":[{\"event\":{\"type\":\"onClick\"},"
            + "\"states\":[{\"tags\":\"notice\",\"properties\":[{\"type\":\"visibility\",\"value\":\"gone\"}]}]}]}}]}";

    @Test
    public void eachFieldGetsTheViewOfItsType() throws Exception {
        try (MembersApp app = new MembersApp(FORM)) {
            BaseScreen form = app.push("Form");
            assertEquals(FormTextLabelTextView.class, form.valdaLor.get("hello").getClass());
            assertEquals(FormFieldView.class, form.valdaLor.get("email").getClass());
            assertTrue(((FormFieldView) form.valdaLor.get("phone")).getFormContainer() instanceof PhoneNumberFieldView);
            assertEquals(SwitchFieldCell.class, form.valdaLor.get("status").getClass());
            assertTrue(form.valdaLor.get("hide") instanceof FieldView);
            assertEquals(View.GONE, form.valdaLor.get("secret").getVisibility());
            assertFalse(form.valdaLor.containsKey("odd"));
            FieldContainerLayout box = (FieldContainerLayout) form.valdaLor.get("box");
            assertTrue("a container's fields render inside it, unregistered", box.getChildCount() > 0 && !form.valdaLor.containsKey("inner"));
            assertTrue(form.valdaLor.get("email").getParent() == form.contentLayer);
        }
    }

    @Test
    public void aClickAppliesItsStatesToTheTaggedViews() throws Exception {
        try (MembersApp app = new MembersApp(FORM)) {
            BaseScreen form = app.push("Form");
            View hello = form.valdaLor.get("hello");
            assertEquals(View.VISIBLE, hello.getVisibility());
            form.valdaLor.get("hide").performClick();
            assertEquals(View.GONE, hello.getVisibility());
            assertEquals(View.VISIBLE, form.valdaLor.get("email").getVisibility());
        }
    }
}
