package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screens2.MembersApp;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.views.FormFieldView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit date request: "as soon as possible" asks for an on-demand visit, a chosen time for a scheduled one. */
@RunWith(RobolectricTestRunner.class)
public class RequestDateScreenTest {
    static final String REQUEST = "{\"name\":\"RequestDate\",\"title\":\"When\",\"osController\":{\"iOS\":\"ConsultationScheduleViewController\"},\"hiddenFields\":{\"schedule_delay\":\"2\"},\"data\":{\"time_zone\":\"UTC\"},\"fields\":["
            + "{\"name\":\"request_date\",\"type\":\"formTextField\",\"title\":\"Date\",\"params\":\"TDFieldOptionDatePicker|TDFieldOptionNextAvailable\"},"
            + "{\"name\":\"next\",\"type\":\"callToActionButton\",\"title\":\"Next\",\"action\":{\"type\":\"url\",\"value\":\"/consults/request\"}}]}";

    @Test
    public void asSoonAsPossibleIsOnDemandAChosenTimeIsScheduled() throws Exception {
        try (MembersApp app = new MembersApp(REQUEST)) {
            RequestDateScreen screen = (RequestDateScreen) app.push("RequestDate");
            FormFieldView date = (FormFieldView) screen.valdaLor.get("request_date");
            assertEquals("As soon as possible", date.getText());
            screen.valdaLor.get("next").performClick();
            assertTrue(MembersApp.await(() -> app.requests.stream().anyMatch(r -> r.startsWith("POST /consults/request") && r.contains("\"mode\":\"OND\""))));

            date.setFieldValue(new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).plusDays(1).withTime(10, 0, 0, 0).toString());
            RequestParams params = screen.createRequestParams();
            assertEquals("SCH", params.params.get("mode"));
            assertEquals(params.params.get("request_date"), params.params.get("request_dt"));
        }
    }
}
