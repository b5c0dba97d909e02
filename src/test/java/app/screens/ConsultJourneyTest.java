/*
 * Walks a signed-in member through the consult screens from home, reusing helpers from
 * PaypalCheckoutTest, AllergyEntryScreenTest and MedicalHistoryTest. The static helpers defined
 * here reach the consult choices, pick schedule times, fill the card form and open list rows, and
 * ConsultRulesTest reuses them too. Results are checked in two places: on the screen on top, and
 * in what ConsultRoutes and app.server recorded for member "7". Rows and answers arrive
 * asynchronously, so most checks poll through RunningApp.await, and many also wait for app.idle()
 * before the next tap.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static com.quadaza.globalityhealth.RunningApp.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.members.sdk.utils.WaitingRoomPollingService;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.AnimatedDotsView;
import com.gardafen.members.sdk.views.HtmlTextView;
import com.gardafen.members.sdk.views.PhotoPickerView;
import com.gardafen.members.sdk.views.PhotoTakerView;
import com.gardafen.members.sdk.views.SizedFieldView;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.gardafen.members.sdk.views.calendar.SelectionGrid;
import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.time.ZoneOffset;

import membersserver.ConsultRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.paypal.PaypalCheckoutTest;
import app.res.ResourceIds;
import app.screens2.BaseScreen;

/** The consult jobs from home as a member goes: the two intakes, a photo, payment by card, the list, a consult's detail, thread, rating and timeline, messages and Kinsa. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJourneyTest {
    /**
     * The tests both approve this number on the server and type it into the form. Once the consult
     * is paid, it stores the number masked to its last four digits, as "****1111".
     */
    static final String CARD = "4111111111111111";

    /**
     * Retries the text click over the activity window's decor view until a view with that text is
     * found or the wait ends. Dialogs have their own windows, so they are not searched here.
     */
    static boolean click(RunningApp app, String text) throws InterruptedException {
        return RunningApp.await(() -> AllergyEntryScreenTest.click(app.activity.getWindow().getDecorView(), text));
    }

    /** Taps the first row of the list on top (its rows slide in, so they are found by their row data, not their shown text). */
    static void openRow(RunningApp app, String next) throws Exception {
        // Rows are collected once, with no wait, so the list must already hold a tagged row or
        // get(0) throws.
        List<TableRow> rows = new ArrayList<>();
        collect(app.top().container, rows);
        rows.get(0).performClick();
        assertTrue(app.on(next));
    }

    static void collect(View view, List<TableRow> rows) {
        // Takes a TableRow only if it carries row data under rowDataTag, and keeps descending into
        // it afterwards. Rows nested inside a row are therefore collected too, unlike
        // ListScreensTest's collect, which stops at a row.
        if (view instanceof TableRow && view.getTag(ResourceIds.rowDataTag) != null) rows.add((TableRow) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
    }

    /**
     * Reads the first consult the server holds for member "7", the member used throughout.
     */
    static JsonObject consult(RunningApp app) {
        return ConsultRoutes.consults(app.server, "7").get(0).getAsJsonObject();
    }

    /** From home to the consult choices ("Speak to a Doctor" on the consult list). */
    static void toChoices(RunningApp app) throws Exception {
        app.tap("consultButton");
        assertTrue(click(app, "Speak to a Doctor"));
        assertTrue(app.on("ConsultationMembers"));
    }

    /** On the behavioural-health schedule, picks the first offered day and its slot-th time in the picker of that index. */
    static void pickTime(BaseScreen schedule, int picker, int slot) throws Exception {
        // The schedule's field map, keyed by field name, gives the picker for
        // requested_dates.<picker>.
        View view = schedule.valdaLor.get("requested_dates." + picker);
        // Starts from tomorrow in UTC and skips days numbered above 5, Saturday (6) and Sunday
        // (7). From a Friday, for example, it steps to Saturday, then Sunday, and lands on Monday.
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        // The day is clicked by the day-of-month number the calendar shows.
        assertTrue(AllergyEntryScreenTest.click(view, String.valueOf(day.getDayOfMonth())));
        // The time grid fills only after the day is picked, so this waits until it holds more than
        // slot entries before clicking the slot-th one.
        RunningApp.await(() -> find(view, SelectionGrid.class).getChildCount() > slot);
        find(view, SelectionGrid.class).getChildAt(slot).performClick();
    }

    /**
     * Fills the six card fields. The year is a parameter so the rules test can type one that has
     * already passed.
     */
    static void typeCard(BaseScreen card, String number, int year) {
        RunningApp.type(card, "cc_info.first_nm", "Ann");
        RunningApp.type(card, "cc_info.last_nm", "Lee");
        RunningApp.type(card, "cc_info.masked_card_number", number);
        RunningApp.type(card, "cc_info.exp_month", "12");
        RunningApp.type(card, "cc_info.exp_year", String.valueOf(year));
        RunningApp.type(card, "cc_info.zip", "12345");
    }

    /** Requests a skin consult, pays it by an approved card and opens it from the consult list. */
    static void openPaidConsult(RunningApp app) throws Exception {
        PaypalCheckoutTest.toPayment(app);
        app.tap("cardButton");
        assertTrue(app.on("CreditCard"));
        // Approving this card on the server before paying is what lets the payment succeed.
        // ConsultRulesTest pays without approving it and is declined.
        ConsultRoutes.approveCard(app.server, "7", CARD);
        typeCard(app.top(), CARD, LocalDate.now().getYear() + 1);
        app.tap("payButton");
        assertTrue(app.on("ConsultationSuccess"));
        app.tap("listButton");
        assertTrue(app.on("ConsultationList"));
        openRow(app, "ConsultationDetail");
    }

    @Test
    public void aTreatmentAddedOnTheSkinIntakeIsShownAndSent() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            toChoices(app);
            app.tap("generalButton");
            app.tap("nextButton");
            assertTrue(app.on("ConsultationDermIntake"));
            app.tap("add_treatment_link");
            // The treatment editor opens as a modal, so the wait reads the modal top and also
            // waits for the app to be idle.
            assertTrue(RunningApp.await(() -> MedicalHistoryTest.modalTop(app) instanceof TreatmentEditScreen && app.idle()));
            // the search cancels the load of its first (empty) term; a lost answer is met by typing again, as a member would
            boolean picked = false;
            for (int i = 0; i < 2 && !picked; i++) {
                RunningApp.type(MedicalHistoryTest.modalTop(app), "treatment_search", "ibu");
                picked = click(app, "Ibuprofen 200 mg tablet");
            }
            assertTrue(picked);
            // Once a result is picked, next on the search screen moves on to the treatment form.
            MedicalHistoryTest.modalTop(app).valdaLor.get("nextButton").performClick();
            assertTrue(RunningApp.await(() -> MedicalHistoryTest.modalTop(app) instanceof TreatmentFormHandler && app.idle()));
            BaseScreen form = MedicalHistoryTest.modalTop(app);
            RunningApp.type(form, "DERM_TREAT.3", "Twice daily");
            form.valdaLor.get("addButton").performClick();
            // Adding closes the modal and puts the treatment onto the intake screen as a field.
            // That field carries the TDFieldOptionIsTreatment param and has the typed frequency as
            // its text.
            assertTrue(RunningApp.await(() -> app.activity.rootController.modalScreen == null && app.top().screen.fields.stream().anyMatch(f -> f.params.contains("TDFieldOptionIsTreatment") && "Twice daily".equals(f.text))));
            RunningApp.type(app.top(), "reason", "Rash");
            app.tap("nextButton");
            assertTrue(app.on("ConsultationImagesPcp"));
            // By the time the images step shows, the treatment has reached the server's consult
            // record.
            assertTrue(consult(app).toString().contains("Twice daily"));
        }
    }

    @Test
    public void aBehaviouralHealthConsultAsksForThreeTimesThenTheIntake() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            toChoices(app);
            app.tap("bhButton");
            assertTrue(app.on("ConsultationBhSchedule"));
            // Picker i gets slot i, so the three times differ. The asserts below expect slot 0 to
            // be 09:00 and slot 2 to be 11:00 UTC.
            for (int i = 0; i < 3; i++) pickTime(app.top(), i, i);
            FormFieldView method = (FormFieldView) app.top().valdaLor.get("communication_method");
            // Entry 1 of the method drop-down must yield the value PHONE. It is polled because the
            // field value updates only after the selection is handled.
            method.getDropDown().setSelection(1);
            assertTrue(RunningApp.await(() -> "PHONE".equals(method.getFieldValue())));
            app.tap("nextButton");
            assertTrue(app.on("BhIntake"));
            RunningApp.type(app.top(), "reason", "Sleep");
            app.tap("nextButton");
            assertTrue(app.on("ConsultationConfirmation"));
            JsonObject consult = consult(app);
            assertEquals("Behavioral Health", consult.get("specialty_name").getAsString());
            assertEquals("Sleep", consult.get("reason").getAsString());
            assertEquals("PHONE", consult.get("method_of_delivery").getAsString());
            assertTrue(consult.get("requested_dates.0").getAsString().endsWith("T09:00:00+0000"));
            assertTrue(consult.get("requested_dates.2").getAsString().endsWith("T11:00:00+0000"));
        }
    }

    @Test
    public void aPhotoPickedForTheConsultIsUploaded() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            toChoices(app);
            app.tap("generalButton");
            // Three taps of next pass the intake and images steps and reach the image upload info
            // screen without filling anything in.
            for (String next : new String[]{"ConsultationDermIntake", "ConsultationImagesPcp", "ImageUploadInfo"}) {
                app.tap("nextButton");
                assertTrue(app.on(next));
            }
            java.util.Map<String, View> fields = app.top().valdaLor;
            assertTrue(fields.get("camera") instanceof SizedFieldView && fields.get("starting") instanceof AnimatedDotsView);
            assertTrue(fields.get("photoTaker") instanceof PhotoTakerView && fields.get("photos") instanceof PhotoPickerView);
            // Camera and storage permissions are granted first, so the add tap leads to the photo
            // source dialog.
            shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            app.tap("addImageButton");
            // The source dialog has its own window, so it is searched through that window's decor
            // view.
            assertTrue(AllergyEntryScreenTest.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose Existing Photo"));
            // Choosing an existing photo starts an ACTION_PICK activity for a result, which is
            // answered below.
            ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File photo = new File(app.activity.getCacheDir(), "rash.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // An 8 by 8 bitmap compressed to JPEG gives a real image file for the pick result
                // to point at.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertTrue(RunningApp.await(() -> MedicalHistoryTest.modalTop(app) instanceof PhotoUploadController && app.idle()));
            // Changing the photo reopens the source picker, which is then dismissed so the test
            // goes on with the photo already picked.
            MedicalHistoryTest.modalTop(app).valdaLor.get("changePhotoButton").performClick();
            assertTrue("the picker opens again", RunningApp.dialogText().contains("Choose Existing Photo"));
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            MedicalHistoryTest.modalTop(app).valdaLor.get("addToConsultButton").performClick();
            // Adding the photo to the consult uploads it, and the record keeps the picked file's
            // name.
            assertTrue(RunningApp.await(() -> app.server.records("7", "photo_uploads").size() > 0));
            assertEquals("rash.jpg", app.server.records("7", "photo_uploads").get(0).getAsJsonObject().get("filename").getAsString());
        }
    }

    @Test
    public void theConsultListFromHomeShowsTheMembersConsults() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            for (String specialty : new String[] {"Dermatology", "Behavioral Health"}) {
                JsonObject stored = new JsonObject();
                // Each id is one more than the count before it is added, so the two stored
                // consults get consecutive ids.
                stored.addProperty("consult_id", String.valueOf(ConsultRoutes.consults(app.server, "7").size() + 1));
                stored.addProperty("specialty_name", specialty);
                stored.addProperty("status", "Requested");
                stored.addProperty("request_date", "2026-12-01T10:00:00Z");
                ConsultRoutes.consults(app.server, "7").add(stored);
            }
            app.tap("consultButton");
            assertTrue(app.on("ConsultationList"));
            List<TableRow> rows = new ArrayList<>();
            // Rows slide in, so the list is cleared and collected afresh on each poll until
            // exactly two tagged rows exist.
            RunningApp.await(() -> { rows.clear(); collect(app.top().container, rows); return rows.size() == 2; });
            assertEquals(2, rows.size());
            // Rows appear in the order the consults were stored, matched by the nameLabel of their
            // row data.
            assertEquals("Dermatology", ((TableRowData) rows.get(0).getTag(ResourceIds.rowDataTag)).nameLabel);
            assertEquals("Behavioral Health", ((TableRowData) rows.get(1).getTag(ResourceIds.rowDataTag)).nameLabel);
        }
    }

    @Test
    public void aConsultPaidByCardIsListedStartedRatedAndMovesOn() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            openPaidConsult(app);
            assertEquals("****1111", consult(app).get("card").getAsString());
            // Paying starts the waiting-room polling service as the next started service.
            assertEquals(WaitingRoomPollingService.class.getName(), shadowOf(app.activity).getNextStartedService().getComponent().getClassName());
            assertTrue(RunningApp.texts(app.top().getScreenView()).contains("Requested"));
            View survey = app.top().valdaLor.get("surveyRating");
            // Picks 4 on the rating control, then taps child 1 of its second child to submit. The
            // wait below sees the rating stored as the string "4".
            assertTrue(AllergyEntryScreenTest.click(survey, "4"));
            ((ViewGroup) ((ViewGroup) survey).getChildAt(1)).getChildAt(1).performClick();
            assertTrue(RunningApp.await(() -> consult(app).has("rating")));
            assertEquals("4", consult(app).get("rating").getAsString());
            // Moves consult "1" of member "7" to Reviewed on the server. The detail shows the new
            // status only after going back and reopening it from the list.
            ConsultRoutes.setStatus(app.server, "7", "1", "Reviewed");
            app.activity.onBackPressed();
            assertTrue(app.on("ConsultationList"));
            openRow(app, "ConsultationDetail");
            assertTrue(RunningApp.await(() -> RunningApp.texts(app.top().getScreenView()).contains("Reviewed") && app.idle()));
            app.tap("timelineButton");
            assertTrue(app.top() instanceof TimelineScreen);
            assertTrue(RunningApp.texts(app.top().getScreenView()).contains("Reviewed by a doctor"));
        }
    }

    @Test
    public void aReplyShowsInTheConsultThread() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            openPaidConsult(app);
            app.tap("threadButton");
            assertTrue(app.on("MessageCenterDetail"));
            app.tap("replyButton");
            assertTrue(app.on("MessageCenterReply"));
            RunningApp.type(app.top(), "body", "Is it contagious?");
            app.tap("sendButton");
            // Sending the reply stores exactly one message for the member.
            assertTrue(RunningApp.await(() -> app.server.records("7", "messages").size() == 1));
            app.activity.onBackPressed();
            assertTrue(app.on("MessageCenterDetail"));
            app.activity.onBackPressed();
            assertTrue(app.on("ConsultationDetail"));
            app.tap("threadButton");
            assertTrue(app.on("MessageCenterDetail"));
            // Reopening the thread from the consult detail shows the reply that was sent.
            assertTrue(RunningApp.texts(app.top().getScreenView()).contains("Is it contagious?"));
        }
    }

    @Test
    public void theMessageCenterAndKinsaOpenFromTheConsultChoices() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            toChoices(app);
            app.tap("messagesButton");
            assertTrue(app.on("MessageCenterList"));
            // The first message row opens straight onto the reply screen.
            openRow(app, "MessageCenterReply");
            app.activity.onBackPressed();
            assertTrue(app.on("MessageCenterList"));
            app.activity.onBackPressed();
            assertTrue(app.on("ConsultationMembers"));
            app.tap("kinsaButton");
            assertTrue(app.on("Kinsa"));
            app.tap("get_kinsa_data_button");
            Intent kinsa = shadowOf(app.activity).getNextStartedActivity();
            // The readings app is started with the action it must reply on, passed as an extra.
            assertEquals("quadaza.globalityhealth.intent.action.DATA_RECEIVED", kinsa.getStringExtra("action"));
            // Two readings in Celsius, sent back as a new intent under that action, with the later
            // reading at 38.5.
            Intent readings = new Intent(kinsa.getStringExtra("action")).putExtra("data",
                    "{\"entries\": [{\"degreesCelsius\": 37.0, \"timestamp\": \"2026-12-01T08:00:00\"}, {\"degreesCelsius\": 38.5, \"timestamp\": \"2026-12-02T08:00:00\"}]}");
            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            // The intent is delivered between pause and resume, as the platform does when a
            // running activity receives a new intent.
            host.callActivityOnPause(app.activity);
            host.callActivityOnNewIntent(app.activity, readings);
            host.callActivityOnResume(app.activity);
            HtmlTextView shown = (HtmlTextView) app.top().valdaLor.get("kinsa_data_text");
            // The readings are shown in Fahrenheit, latest first: 38.5 × 9/5 + 32 = 101.3 and 37.0
            // × 9/5 + 32 = 98.6.
            assertTrue(RunningApp.await(() -> shown.isShown() && String.valueOf(shown.getFieldValue()).matches(".*<li>101.3&deg;.*<li>98.6&deg;.*")));
        }
    }
}
