/*
 * Calls SdkUtils' static helpers with sample input and checks each output. The cases cover phone
 * fields split for the server and the parsing of numbers, versions and dates.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gardafen.members.sdk.api.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the screens lean on SdkUtils for: phone fields sent to the server, numbers, versions and dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkUtilsTest {
    @Test
    public void phoneFieldsAreSentAsDigitsWithTheAreaCodeApart() {
        RequestParams params = new RequestParams();
        params.params.put("home_phone_number", "(212) 555-0199");
        // With the prefix given, "(212) 555-0199" keeps only its digits, and the first three move
        // into home_area_code.
        SdkUtils.normalizePhoneFields(params, "home_");
        assertEquals("212", params.params.get("home_area_code"));
        assertEquals("5550199", params.params.get("home_phone_number"));
        params.params.put("phone_number", "555-0199");
        // Seven digits have no area code, so none is added.
        SdkUtils.normalizePhoneFieldsWithFlag(params, null, true);
        assertEquals("5550199", params.params.get("phone_number"));
        assertNull(params.params.get("area_code"));
    }

    @Test
    public void numbersVersionsAndDatesParseByTheirRules() {
        // Spaces are trimmed, and text that is not a number gives 0.
        assertEquals(7, SdkUtils.parseIntOrDefault(" 7 "));
        assertEquals(0, SdkUtils.parseIntOrDefault("seven"));
        assertNull(SdkUtils.parseFloatOrNull(""));
        // Parts compare as numbers, so 10 beats 9, and a missing part counts as 0.
        assertTrue(SdkUtils.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, SdkUtils.compareVersions("2.0", "2"));
        // Matches do not overlap, so "aaaa" holds two.
        assertEquals(2, SdkUtils.countOccurrences("aaaa", "aa"));
        // 03:00 UTC is 22:00 on 29 February in New York, which is five hours behind.
        assertEquals("02/29/2024", SdkUtils.formatDate("America/New_York", "2024-03-01T03:00:00Z"));
        assertEquals("Mar 1, 2024 03:00", SdkUtils.formatDateTimeWithStyle("UTC", "2024-03-01T03:00:00+00:00", true));
        // Text that is not a date comes back unchanged.
        assertEquals("soon", SdkUtils.formatDate("UTC", "soon"));
        // 1709251200000 is 1 March 2024 at 00:00 UTC, and eight more hours add 28800000.
        assertEquals(1709280000000L, SdkUtils.parseAmosDate("2024-03-01 08:00", "UTC").getMillis());
    }
}
