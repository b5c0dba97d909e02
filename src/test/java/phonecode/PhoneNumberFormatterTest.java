/*
 * Drives PhoneNumberFormatter as an EditText would, passing it an Editable and reading back what
 * afterTextChanged leaves there. Formatting follows the country given to setCountryOption: before
 * one is set, or for a dial code that canFormat rejects, digits pass through unchanged, while a
 * known country gets its plus prefix and its national grouping.
 */
package phonecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.gardafen.members.sdk.data.FieldOption;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Phone numbers as a member types them, formatted for the chosen country (libphonenumber). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberFormatterTest {
    private static FieldOption country(String region, String dialCode) {
        FieldOption option = new FieldOption();
        option.name = region;
        option.value = dialCode;
        return option;
    }

    /**
     * A SpannableStringBuilder lets afterTextChanged rewrite the text in place, so the returned
     * string is exactly what would show in the field.
     */
    private static String typed(PhoneNumberFormatter formatter, String text) {
        Editable editable = new SpannableStringBuilder(text);
        formatter.afterTextChanged(editable);
        return editable.toString();
    }

    @Test
    public void typedDigitsTakeTheCountryPrefixAndItsFormat() {
        PhoneNumberFormatter formatter = new PhoneNumberFormatter(new CountryOptionFormatter(), PhoneNumberUtil.getInstance());
        assertEquals("2125550199", typed(formatter, "2125550199"));
        formatter.setCountryOption(country("US", "1"));
        assertTrue(formatter.canFormat());
        assertEquals("+1 2", typed(formatter, "+12"));
        assertEquals("+1 212-555-0199", typed(formatter, "+12125550199"));
        // Typed brackets and spaces are rebuilt, and the digit after a full ten-digit US number is
        // dropped: 21255501998 comes back as 212-555-0199.
        assertEquals("+1 212-555-0199", typed(formatter, "+1 (212) 555-01998"));
        assertEquals("a text that lost the dial code falls back to it", "+1", typed(formatter, "2125550199"));
        formatter.setCountryOption(country("GB", "44"));
        assertEquals("+44 7400 123456", typed(formatter, "+447400123456"));
    }

    @Test
    public void aCountryWithoutAKnownLengthLeavesTheTextAlone() {
        PhoneNumberFormatter formatter = new PhoneNumberFormatter(new CountryOptionFormatter(), PhoneNumberUtil.getInstance());
        formatter.setCountryOption(country("", "999"));
        assertFalse(formatter.canFormat());
        assertEquals("12345", typed(formatter, "12345"));
        // Hyphens inside a dial code are dropped when it becomes a prefix, and a value with no
        // digits gives an empty string, not a bare plus.
        assertEquals("+1684", new CountryOptionFormatter().toDialCode(country("AS", "1-684")));
        assertEquals("", new CountryOptionFormatter().toDialCode(country("XX", "none")));
    }
}
