/*
 * Checks how a field's palette is resolved from the settings the signed-in app loads. The videos
 * screen's ask button names a palette whose background and text colours come out as concrete
 * colour ints. A field that names none falls back to the default palette.
 */
package app.palette;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.palette.PaletteValues;
import com.gardafen.members.sdk.data.palette.TDPalette;
import com.quadaza.globalityhealth.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Palettes come with the app's settings; a field names its palette, whose colours may refer to another palette's. */
@RunWith(RobolectricTestRunner.class)
public class PaletteFactoryTest {
    @Test
    public void aFieldTakesThePaletteTheSettingsNamed() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("videosButton");
            BaseScreen screen = app.top();
            TDPalette palette = PaletteUtilsKt.getFieldPalette(field(screen, "askButton"));
            assertEquals("brand", palette.getPaletteId());
            // Colours are resolved against the activity because a palette colour may point at
            // another palette's value.
            assertEquals(Color.parseColor("#1F5FA8"), palette.color(app.activity, PaletteValues.BACKGROUND));
            assertEquals(Color.WHITE, palette.color(app.activity, PaletteValues.TEXT));
            // hideIntro names no palette, so it gets the default.
            assertEquals(TDPalette.Companion.getDEFAULT(), PaletteUtilsKt.getFieldPalette(field(screen, "hideIntro")));
        }
    }

    /**
     * Searches the screen's field definitions, not its views, by name; orElseThrow fails the test
     * with NoSuchElementException when no field matches.
     */
    static Field field(BaseScreen screen, String name) {
        return screen.screen.fields.stream().filter(f -> name.equals(f.name)).findFirst().orElseThrow();
    }
}
