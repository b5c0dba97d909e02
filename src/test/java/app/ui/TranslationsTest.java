/*
 * Applies two translation sets in a row through the static Translations helper and reads the
 * results back through the shared SdkCore config. The test expects the second set to replace the
 * first, the %d and %@ placeholders to match %s, newlines in keys and texts to become spaces, the
 * numeric "Count" entry to stay out of SdkCore.extras, and the error text to come from the set.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.gardafen.members.sdk.SdkConfig;
import com.gardafen.members.sdk.SdkCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The translations the settings bring: what the app's texts are looked up under, and what replaces them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranslationsTest {
    @Test
    public void translationsReplaceTheOldOnesWithFormatReadyTexts() throws Exception {
        // A fresh SdkConfig comes first because localize reads the applied texts from
        // SdkCore.config, and a config left by an earlier test in the same JVM would still hold
        // its texts.
        SdkCore.config = new SdkConfig();
        Translations.applyTranslations(new JSONObject("{\"Old\":\"Viejo\"}"));
        Translations.applyTranslations(new JSONObject("{\"%d visits with %@\":\"%d visitas con %@\",\"Line\\none\":\"Linea\\nuna\","
                + "\"There has been an error. Please try again later.\":\"Error\",\"Count\":3}"));
        // "Old" came only from the first set, so it must no longer translate: applying a set
        // replaces the earlier one rather than merging with it.
        assertEquals("Old", SdkCore.config.localize("Old"));
        assertEquals("2 visitas con Ann", SdkCore.config.localize("%s visits with %s", "2", "Ann"));
        assertEquals("Linea una", SdkCore.config.localize("Line one"));
        assertNull(SdkCore.extras.get("Count"));
        assertEquals("Error", Translations.getErrorMessage());
        // extras is static and shared by every test in the JVM, so it is emptied here.
        SdkCore.extras.clear();
    }
}
