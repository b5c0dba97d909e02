/*
 * Pays for a consult through PayPal checkout in a signed-in app against the members test server.
 * toPayment walks from home through the consult request screens to the price screen. payAndReturn
 * then taps Pay, waits for the checkout web view and optionally approves the payment on the server
 * by its token. It then feeds the web view the success redirect as if the payer had come back. The
 * two tests check whether the consult record gains a paid flag.
 */
package app.paypal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quadaza.globalityhealth.RunningApp;

import membersserver.ConsultRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screens.AllergyEntryScreenTest;

/** A requested consult is paid through PayPal's checkout: unpaid unless the payer approves it. */
@RunWith(RobolectricTestRunner.class)
public class PaypalCheckoutTest {
    /**
     * Depth-first search of the view tree for the first WebView; returns null when none is
     * attached.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** From home, requests a consult and goes through its steps to the payment screen. */
    public static void toPayment(RunningApp app) throws Exception {
        app.tap("consultButton");
        AllergyEntryScreenTest.click(app.top().getScreenView(), "Speak to a Doctor");
        app.on("ConsultationMembers");
        app.tap("generalButton");
        // Five steps forward and a confirmation lead from the general consult type to payment.
        for (String button : new String[]{"nextButton", "nextButton", "nextButton", "nextButton", "nextButton", "confirmButton"}) {
            // The current screen name is kept so the wait below can tell when the tap has moved
            // on.
            String from = app.activity.getCurrentScreenName();
            app.tap(button);
            // Each tap must wait until a new screen shows and the app is idle; otherwise the next
            // tap would look for its button on the old screen.
            RunningApp.await(() -> !from.equals(app.activity.getCurrentScreenName()) && app.idle());
        }
        assertTrue(app.top() instanceof app.screens2.PaypalPriceScreen);
    }

    /** Goes to the payment screen, taps Pay and returns from PayPal's page. */
    private static JsonObject payAndReturn(RunningApp app, boolean approve) throws Exception {
        toPayment(app);
        app.tap("pay");
        assertTrue(RunningApp.await(() -> findWebView(app.activity.getWindow().getDecorView()) != null));
        // The payment the app created for member "7" holds the amount and the token that PayPal's
        // page is keyed by.
        JsonObject payment = app.server.records("7", "paypal/payments").get(0).getAsJsonObject();
        assertTrue(payment.get("amount").getAsString().equals("49.00"));
        String token = payment.get("token").getAsString();
        // Approval happens on the server before the return, as the payer would approve on PayPal's
        // page.
        if (approve) ConsultRoutes.approve(app.server, token);
        WebView web = findWebView(app.activity.getWindow().getDecorView());
        // The checkout page loaded is the one for this payment's token.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(token));
        // Handing the success redirect to the web view client plays the payer's return from
        // PayPal; true means the app handled the URL itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8080/paypal/payments/success?token=" + token + "&PayerID=P9"));
        return ConsultRoutes.consults(app.server, "7").get(0).getAsJsonObject();
    }

    @Test
    public void anApprovedPaymentPaysTheConsult() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            JsonObject consult = payAndReturn(app, true);
            assertTrue(RunningApp.await(() -> consult.has("paid") && "ConsultationSuccess".equals(app.activity.getCurrentScreenName())));
        }
    }

    @Test
    public void anUnapprovedPaymentStaysUnpaid() throws Exception {
        try (RunningApp app = RunningApp.signedIn()) {
            JsonObject consult = payAndReturn(app, false);
            // A condition that never holds makes await run its full wait, giving any late payment
            // update time to arrive before the check.
            RunningApp.await(() -> false);
            assertFalse(consult.has("paid"));
            assertTrue(app.top() instanceof app.screens2.PaypalPriceScreen);
        }
    }
}
