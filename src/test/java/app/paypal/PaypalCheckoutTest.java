package app.paypal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.screens2.PaypalPriceScreen;

import com.gardafen.members.sdk.FreshStart;
import com.gardafen.members.sdk.MembersServer;
import com.quadaza.globalityhealth.AppMainActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** PayPal checkout from a payment screen ("PaymentScreenViewController"), through the product server. */
@RunWith(RobolectricTestRunner.class)
public class PaypalCheckoutTest {
    static final String PAYMENT = "{\"name\":\"QuadaZaLogin\",\"osController\":{\"iOS\":\"PaymentScreenViewController\"},\"fields\":["
            + "{\"name\":\"pay\",\"type\":\"callToActionButton\",\"title\":\"Pay\",\"params\":\"TDFieldOptionPaypalButton\","
            + "\"data\":{\"price\":\"$12.50\"},\"action\":{\"type\":\"url\",\"value\":\"visits/book\"}}]}";

    private final MembersServer server = new MembersServer();
    private AppMainActivity activity;

    @Before
    public void start() throws Exception {
        server.answers.put("screens/background_download", "{\"screens\":[" + PAYMENT + "]}");
        server.answers.put("paypal/payments", "{\"request_url\":\"http://localhost:8080/approve\",\"token\":\"T1\"}");
        server.start();
        FreshStart.start();
        activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        waitFor(() -> activity.getCurrentScreen() instanceof PaypalPriceScreen);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        FreshStart.reset();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pay is pressed: the payment is created and its approval page opens; the page then redirects to the given url. */
    private void payAndRedirect(String redirect) throws Exception {
        activity.getCurrentScreen().valdaLor.get("pay").performClick();
        waitFor(() -> findWebView(activity.getWindow().getDecorView()) != null);
        JSONObject payment = new JSONObject(server.find("POST /paypal/payments").body).getJSONObject("payment");
        assertTrue(payment.getString("amount").equals("12.50"));
        WebView web = findWebView(activity.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/approve"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
    }

    @Test
    public void anApprovedPaymentIsConfirmedAndThePayButtonsActionFollows() throws Exception {
        payAndRedirect("http://localhost:8080/paypal/payments/success?token=T1&PayerID=P9");
        waitFor(() -> server.find("POST /visits/book") != null);
        assertTrue(new JSONObject(server.find("POST /visits/book").body).getString("paypal_token").equals("T1"));
        assertNotNull(server.find("GET /paypal/payments/success?"));
        String confirm = server.find("GET /paypal/payments/success?").line;
        assertTrue(confirm.contains("token=T1") && confirm.contains("PayerID=P9"));
    }

    @Test
    public void aCancelledPaymentIsCancelledAtTheServerAndNothingIsBooked() throws Exception {
        payAndRedirect("http://localhost:8080/paypal/payments/cancel?token=T1&PayerID=P9");
        waitFor(() -> server.find("GET /paypal/payments/cancel?token=T1") != null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(server.find("POST /visits/book") == null);
    }
}
