/*
 * Follows a signed-in member from home into the top card's lists, the paged provider list and a
 * provider's profile, then into the action menu's files, images and sections. Screens load
 * asynchronously, so the await helper waits for both the screen name and an idle app before
 * anything is checked. home returns all the way to the home screen between the three journeys.
 * rows and collect find list rows by their attached row data, and FormErrorsTest reuses await and
 * home.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.res.ResourceIds;
import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.quadaza.globalityhealth.RunningApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member's lists from home: top card, records and a record's detail, provider pages, and the menu's files (a file opens in a viewer), images and sections. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    @Test
    public void homeLeadsToTheMembersRecordsPagesAndMenuLists() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("listsButton");
            TopCardScreen top = (TopCardScreen) app.top();
            assertEquals("MyGardafen", top.screen.name);
            // Opens the second field of the first child screen on the top card; click pauses
            // afterwards while the new screen loads.
            click(app, top.screen.childScreens.get(0).fields.get(1));
            assertEquals("List", app.top().screen.name);
            List<TableRow> rows = rows(app.top());
            assertEquals("the care team the stand-in holds for Ann", 2, rows.size());
            rows.get(1).performClick();
            await(app, "Detail");
            shows(app.top().getScreenView(), "Dr. Lena Brandt|Care team|");

            home(app);
            app.tap("listsButton");
            click(app, ((TopCardScreen) app.top()).screen.childScreens.get(1).fields.get(0));
            assertEquals("TemplatedList", app.top().screen.name);
            shows(app.top().getScreenView(), "Dr. Maya Ortiz|");
            shows(app.top().getScreenView(), "Dr. Omar Haddad|");
            // Page 2 drops page 1's providers and shows two others.
            app.tap("nextPage");
            String page2 = RunningApp.texts(app.top().getScreenView());
            assertTrue(page2, page2.contains("Dr. Lena Brandt|") && page2.contains("Dr. Sam Park|") && !page2.contains("Dr. Maya Ortiz"));
            app.tap("provider_3");
            app.tap("openButton");
            await(app, "ConsultationBhProviderProfile");
            shows(app.top().getScreenView(), "Dr. Sam Park|Pediatrics, NY. Speaks English, Korean");

            home(app);
            app.tap("menuButton");
            assertTrue(app.top() instanceof ActionMenuScreen);
            BaseScreen menu = app.top();
            app.tap("filesItem");
            await(app, "FilesList");
            assertEquals(1, rows(app.top()).size());
            rows(app.top()).get(0).performClick();
            // Tapping the file writes it under the shared directory with its contents, then starts
            // an ACTION_VIEW intent for that file.
            java.io.File written = new java.io.File(SdkUtils.getSharedDirectory(app.activity), "lab-results.txt");
            assertEquals("Hemoglobin 14.2", new String(java.nio.file.Files.readAllBytes(written.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            android.content.Intent view = org.robolectric.Shadows.shadowOf(app.activity).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().endsWith("lab-results.txt"));
            // Goes back, then waits until the menu is on top and idle again before tapping the
            // next item.
            app.activity.rootController.popScreen(true, false, null);
            RunningApp.await(() -> app.top() == menu && app.idle());
            app.tap("imagesItem");
            await(app, "ImagesList");
            assertEquals(2, rows(app.top()).size());
            app.activity.rootController.popScreen(true, false, null);
            RunningApp.await(() -> app.top() == menu && app.idle());
            app.tap("sectionsItem");
            await(app, "SectionedList");
            shows(app.top().container, "Care team");
        }
    }

    /**
     * Clicks a field's view, then pauses; the pause's result is ignored and the new screen is not
     * checked here.
     */
    static void click(RunningApp app, Field field) throws InterruptedException {
        field.view.performClick();
        RunningApp.await(() -> false);
    }

    /**
     * The failure message names the screen actually on top and any dialog text, so a wrong turn is
     * easy to read.
     */
    static void await(RunningApp app, String name) throws InterruptedException {
        assertTrue("not " + name + ": " + app.top().screen.name + " " + RunningApp.dialogText(),
                RunningApp.await(() -> name.equals(app.top().screen.name) && app.idle()));
    }

    static void shows(View view, String text) {
        assertTrue(RunningApp.texts(view) + " " + RunningApp.dialogText(), RunningApp.texts(view).contains(text));
    }

    /**
     * popScreen with its second argument set to true returns all the way to QuadaZaHome, which the
     * wait confirms.
     */
    static void home(RunningApp app) throws InterruptedException {
        app.activity.rootController.popScreen(true, true, null);
        await(app, "QuadaZaHome");
    }

    static List<TableRow> rows(BaseScreen screen) {
        List<TableRow> rows = new ArrayList<>();
        collect(screen.container, rows);
        return rows;
    }

    /**
     * Stops at the first tagged TableRow on each branch and does not look inside it, unlike
     * ConsultJourneyTest's collect, which keeps descending.
     */
    private static void collect(View view, List<TableRow> rows) {
        if (view instanceof TableRow && view.getTag(ResourceIds.rowDataTag) != null) rows.add((TableRow) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
    }
}
