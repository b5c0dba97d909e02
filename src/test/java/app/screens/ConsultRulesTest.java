/*
 * Checks what the card form and the behavioural-health schedule refuse, reusing
 * ConsultJourneyTest's helpers to reach each form and fill it in. Each refusal is checked both on
 * screen and against the requests the server recorded, so a refused form is shown to have sent
 * nothing.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardafen.members.sdk.views.FormFieldView;
import com.quadaza.globalityhealth.RunningApp;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.paypal.PaypalCheckoutTest;
import app.screens2.BaseScreen;

/** What the consult forms refuse: an empty or expired card before it is sent, a card the issuer declines, the same time asked for thrice. */
@RunWith(RobolectricTestRunner.class)
public class ConsultRulesTest {
    @Test
    public void aCardIsCheckedThenDeclined() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            PaypalCheckoutTest.toPayment(app);
            app.tap("cardButton");
            BaseScreen card = app.top();
            app.tap("payButton");
            // Paying with an empty form marks the card number field as an error.
            assertEquals(FormFieldView.FormStatus.Error, ((FormFieldView) card.valdaLor.get("cc_info.masked_card_number")).getFormStatus());
            // An expiry in last year is caught on the form, before any pay request is sent.
            ConsultJourneyTest.typeCard(card, ConsultJourneyTest.CARD, LocalDate.now().getYear() - 1);
            app.tap("payButton");
            assertTrue(RunningApp.texts(card.getScreenView()).contains("Your credit card is expired."));
            assertFalse(app.server.requests.contains("POST /consults/pay"));
            // With a future year the card is sent to the server. No approveCard call was made in
            // this test, so the server declines it.
            ConsultJourneyTest.typeCard(card, ConsultJourneyTest.CARD, LocalDate.now().getYear() + 1);
            app.tap("payButton");
            assertTrue(RunningApp.await(() -> RunningApp.dialogText().contains("The card was declined.")));
            assertFalse(ConsultJourneyTest.consult(app).has("paid"));
            // After the decline, the card screen stays on top and the consult is not marked paid.
            assertTrue(app.top() == card);
        }
    }

    @Test
    public void theSameTimeThriceIsRefused() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            ConsultJourneyTest.toChoices(app);
            app.tap("bhButton");
            assertTrue(app.on("ConsultationBhSchedule"));
            // Slot 0 on the same first weekday in all three pickers gives three equal times.
            for (int i = 0; i < 3; i++) ConsultJourneyTest.pickTime(app.top(), i, 0);
            app.tap("nextButton");
            assertTrue(RunningApp.dialogText().contains("Selected appointment times must be unique"));
            assertFalse(app.server.requests.contains("POST /consults/request"));
        }
    }
}
