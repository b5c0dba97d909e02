/*
 * Follows a consult request from the consult list to the intake screen, leaving the date at its
 * default. The test server's consult records are then read to check the mode and status the
 * request created.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.views.FormFieldView;
import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import membersserver.ConsultRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the consult list the member asks for a visit "as soon as possible": the stand-in holds an on-demand consult, "Requested". */
@RunWith(RobolectricTestRunner.class)
public class RequestDateScreenTest {
    @Test
    public void asSoonAsPossibleRequestsAnOnDemandConsult() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            app.tap("consultButton");
            assertTrue(app.top() instanceof ConsultationListScreen);
            // The entry is found by its text among the list's views.
            assertTrue(AllergyEntryScreenTest.click(app.top().getScreenView(), "Speak to a Doctor"));
            // Its result is not checked, because the tap on generalButton is what must reach the
            // date screen.
            app.on("ConsultationMembers");
            app.tap("generalButton");
            RequestDateScreen screen = (RequestDateScreen) app.top();
            // The date field starts at this text, so no date is picked before next is tapped.
            assertEquals("As soon as possible", ((FormFieldView) screen.valdaLor.get("request_date")).getText());
            app.tap("nextButton");
            // The intake screen shows only after the request is answered, so the records are read
            // after it appears.
            assertTrue(RunningApp.await(() -> "ConsultationDermIntake".equals(app.activity.getCurrentScreenName())));
            JsonObject consult = ConsultRoutes.consults(app.server, "7").get(0).getAsJsonObject();
            assertEquals("OND", consult.get("mode").getAsString());
            assertEquals("Requested", consult.get("status").getAsString());
        }
    }
}
