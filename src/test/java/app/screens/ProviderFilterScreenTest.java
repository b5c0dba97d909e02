package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.screens2.MembersApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider list sums up its preselected filters: display texts for flags, counts for lists with a display name, values otherwise. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFilterScreenTest {
    static final String PROVIDERS = "{\"name\":\"Providers\",\"title\":\"Providers\",\"osController\":{\"iOS\":\"NewProviderListViewController\"},"
            + "\"fields\":[{\"name\":\"filter_providers_link\",\"type\":\"callToActionButton\",\"title\":\"Filter\",\"action\":{\"type\":\"screen\",\"value\":\"ProviderFilter\"}}],"
            + "\"data\":{\"list_data\":[],\"filter_display_data\":{\"accepting\":{\"text\":\"Accepting new patients\"},\"languages\":{\"singular\":\"language\",\"plural\":\"languages\"}},"
            + "\"preselected_filters_dict\":{\"languages\":[\"es\",\"fr\"],\"gender\":[\"Female\"],\"accepting\":\"Y\"}}}";

    @Test
    public void preselectedFiltersAreSummedUp() throws Exception {
        try (MembersApp app = new MembersApp(PROVIDERS)) {
            ProviderFilterScreen screen = (ProviderFilterScreen) app.push("Providers");
            assertEquals("Filters: Accepting new patients, female, 2 languages", find(screen.container, "Filters: "));
            assertTrue(screen.screen.fields.get(0).action.data.has("selected_filters"));
        }
    }

    static String find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }
}
