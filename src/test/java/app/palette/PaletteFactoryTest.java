package app.palette;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import app.screens2.BaseScreen;
import app.screens2.MembersApp;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.palette.PaletteValues;
import com.gardafen.members.sdk.data.palette.TDPalette;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Palettes come with the app's settings; a field names its palette, whose colours may refer to another palette's. */
@RunWith(RobolectricTestRunner.class)
public class PaletteFactoryTest {
    static final String SETTINGS = "{\"palettes\":{\"brand\":{\"background\":\"#FF0000\",\"text\":\"neutral.light\"},\"neutral\":{\"light\":\"#0000FF\"}}}";
    static final String SCREEN = "{\"name\":\"Paint\",\"title\":\"Paint\",\"osController\":{\"iOS\":\"PaintViewController\"},\"fields\":["
            + "{\"name\":\"go\",\"type\":\"callToActionButton\",\"title\":\"Go\",\"data\":{\"paletteId\":\"brand\"}},"
            + "{\"name\":\"plain\",\"type\":\"callToActionButton\",\"title\":\"Plain\"}]}";

    @Test
    public void aFieldTakesThePaletteTheSettingsNamed() throws Exception {
        try (MembersApp app = new MembersApp(Map.of("/settings", SETTINGS), SCREEN)) {
            BaseScreen screen = app.push("Paint");
            MembersApp.await(() -> PaletteUtilsKt.getFieldPalette(screen.screen.fields.get(0)) != TDPalette.Companion.getDEFAULT());
            TDPalette palette = PaletteUtilsKt.getFieldPalette(screen.screen.fields.get(0));
            assertEquals("brand", palette.getPaletteId());
            assertEquals(Color.RED, palette.color(app.activity, PaletteValues.BACKGROUND));
            assertEquals(Color.BLUE, palette.color(app.activity, PaletteValues.TEXT));
            Field plain = screen.screen.fields.get(1);
            assertEquals(TDPalette.Companion.getDEFAULT(), PaletteUtilsKt.getFieldPalette(plain));
        }
    }
}
