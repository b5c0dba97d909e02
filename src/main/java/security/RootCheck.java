/*
 * Runs a SafetyNet attestation of the device and shows a warning screen when the device or its
 * response fails the checks. startRootCheck stores the API key and checkAndStartAttestation gates
 * the request. It sends at once, or registers a connectivity receiver that sends on the first
 * change that finds a network. sendAttestationRequest records the nonce, the app's
 * signing-certificate digests, the APK digest and the start time. validatePayload later compares
 * the response against those fields, so they must be set before the result arrives. On success,
 * the JWS signature, certificate and host are verified, then the payload, then the integrity flag.
 * Any failure stores a reason in validationError and calls showRootedDeviceWarning. release
 * removes a pending receiver.
 */
package security;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;

import app.core.BoolIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

import app.ui.Logger2;
import app.ui.SdkUtils;

public final class RootCheck {

    /**
     * Called when attest completes. The receiver is removed first so a later connectivity change
     * cannot start a second request.
     */
    private OnSuccessListener successListener = new OnSuccessListener() {

        @Override
        public void onSuccess(Object response) {
            handleResponse((SafetyNetApi.AttestationResponse) response);
        }

        public void handleResponse(SafetyNetApi.AttestationResponse response) {
            Logger2.logInfo(this, "onSuccess");
            unregisterConnectivityReceiver();
            processAttestationResponse(response);
        }
    };

    /**
     * Failure here only reports the error, with the Play services version and device, to the
     * tracker. It never shows the rooted-device warning.
     */
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Logger2.logError(this, "onFailure");
            String info;
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                // ApiException carries a status code, which is turned into its name and message.
                // Other exceptions contribute just their message.
                info = CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getStatusMessage();
                Logger2.logError(this, "Root check ApiException: " + info);
            }
            else {
                info = e.getMessage();
                Logger2.logError(this, "Root check Exception: " + info);
            }
            SdkCore.config.trackView("notifications/root_check_failure/" + readPlayServicesVersion() + "/" + getDeviceDescription() + "/" + info);
            SdkCore.flushTracker();
            unregisterConnectivityReceiver();
        }
    };

    private final static CertificateHostVerifier hostnameVerifier = new CertificateHostVerifier();

    private final Random random = new SecureRandom();
    /**
     * Maximum allowed gap, 120000 ms or two minutes, between sending the request and the timestamp
     * inside the attestation payload.
     */
    private static int requestTimeoutMs = 120000;
    private long requestStartMillis;
    /**
     * Reason for the last failed check. showRootedDeviceWarning appends it to the tracked device
     * description.
     */
    private String validationError;
    private byte[] nonce;
    private List apkCertDigests;
    private String apkDigest;
    private String apiKey;
    private MainActivity activity;
    private BroadcastReceiver connectivityReceiver;

    public RootCheck(MainActivity activity) {
        this.activity = activity;
    }

    private void checkAndStartAttestation() {
        // The check is skipped when the app resource flag is off, when SdkCore.enabled is true, or
        // when no API key was given.
        if (activity.getResources().getBoolean(BoolIds.colorIdTwo) == false) {
            return;
        }
        if (SdkCore.enabled == true) {
            return;
        }
        if (apiKey == null) {
            return;
        }
        // A result of 0 is ConnectionResult.SUCCESS, meaning Play services can serve the
        // attestation call.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0) {
            boolean isNetworkAvailable = SdkUtils.isNetworkConnected(activity);
            Logger2.logInfo(this, "initializing, isNetworkAvailable " + isNetworkAvailable);
            if (isNetworkAvailable) {
                sendAttestationRequest();
            }
            else {
                // Defer the request until connectivity comes back.
                connectivityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The first connectivity change that finds a network unregisters the
                        // receiver and sends one request.
                        if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                            return;
                        }
                        boolean isNetworkAvailable = SdkUtils.isNetworkConnected(context);
                        Logger2.logInfo(this, "connectivity change event, isNetworkAvailable " + isNetworkAvailable);
                        if (isNetworkAvailable) {
                            unregisterConnectivityReceiver();
                            sendAttestationRequest();
                        }
                    }
                };
                // Registered on the activity, so release or a response must unregister it to avoid
                // keeping the receiver after the activity ends.
                activity.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
        else {
            Logger2.logError(this, "Error: SafetyNet Attestation API is not available");
            SdkCore.config.trackView("notifications/root_check_not_available/" + readPlayServicesVersion() + "/" + getDeviceDescription());
            SdkCore.flushTracker();
        }
    }

    private void showRootedDeviceWarning() {
        // The rooted flag is set and tracked even when no warning screen exists or the screen is
        // configured with do_not_show.
        SdkCore.rooted = true;
        String deviceDescription = getDeviceDescription();
        if (validationError != null) {
            deviceDescription += ", " + validationError;
        }
        SdkCore.config.trackView("notifications/rooted_device/" + deviceDescription);
        SdkCore.flushTracker();
        Screen screen = SdkCore.lifecycle.getScreenByName("RootedDeviceWarning");
        if (screen == null) {
            SdkCore.config.trackView("notifications/root_check_no_warning_screen/RootedDeviceWarning screen not found");
            SdkCore.flushTracker();
            return;
        }
        String alertTitle = "";
        String alertMessage = "";
        // Title and message come from an optional "screen_data" JSON object. Without one, both
        // stay empty strings.
        if (screen.data.containsKey("screen_data")) {
            Object screenData = screen.data.get("screen_data");
            if (screenData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) screenData;
                alertTitle = jsonObject.optString("alert_title");
                alertMessage = jsonObject.optString("alert_message");
                if (jsonObject.optBoolean("do_not_show") == true) {
                    return;
                }
            }
        }
        // Only fields named continueButton and exitButton get handlers. Continue clears the
        // pending flag and resumes launch; Exit closes the activity.
        for (Field field : screen.fields) {
            if (field.name.equals("continueButton")) {
                field.clickActionListener = new ClickActionListener() {
                    @Override
                    public void onClick(Field field) {
                        SdkCore.config.trackEvent("Continue Button Pressed", "rooted_device_notification", "");
                        SdkCore.flushTracker();
                        activity.rootWarningPending = false;
                        activity.continueLaunch(true);
                    }
                };
            }
            else if (field.name.equals("exitButton")) {
                field.clickActionListener = new ClickActionListener() {
                    @Override
                    public void onClick(Field field) {
                        SdkCore.config.trackEvent("Exit Button Pressed", "rooted_device_notification", "");
                        SdkCore.flushTracker();
                        activity.finish();
                    }
                };
            }
        }
        activity.showAlertScreen(null, alertTitle, screen.title, alertMessage, null, screen.fields, false, null, true);
    }

    private AttestationPayload parseJwsPayload(String jws) {
        if (jws == null) {
            return null;
        }
        String[] jwtParts = jws.split("\\.");
        // A compact JWS is header.payload.signature, and anything but three parts yields null.
        // The payload is base64url encoded.
        if (jwtParts.length == 3) {
            // The payload is decoded from URL-safe Base64 and parsed as JSON. This method does no
            // signature check, so it must run after verifyJwsSignature.
            byte[] decoded = Base64.decode(jwtParts[1], Base64.URL_SAFE);
            String jsonString = new String(decoded);
            return AttestationPayload.parse(jsonString);
        }
        return null;
    }

    private void sendAttestationRequest() {
        Logger2.logInfo(this, "sending SafetyNet attestation request...");
        // The request id is the current millisecond time followed by a random UUID string, so each
        // request gets a different nonce.
        nonce = buildNonce(System.currentTimeMillis() + UUID.randomUUID().toString());
        Context context = activity;
        String packageName = context.getPackageName();
        // The expected values are captured at send time for validatePayload to compare against the
        // response.
        this.apkCertDigests = getApkSignatureDigests(context, packageName);
        this.apkDigest = getApkDigest(activity);
        SafetyNetClient client = SafetyNet.getClient(activity);
        // This start time is what the payload timestamp is measured against in validatePayload.
        this.requestStartMillis = System.currentTimeMillis();
        Task task = client.attest(nonce, apiKey);
        task.addOnSuccessListener(successListener);
        task.addOnFailureListener(failureListener);
    }

    private void unregisterConnectivityReceiver() {
        // Exceptions are swallowed because this runs after every response, including when no
        // receiver was ever registered or it was already removed.
        try {
            activity.unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e) {
        }
    }

    private boolean verifyJwsSignature(String jwsResult) {
        JsonWebSignature jws;
        try {
            jws = JsonWebSignature.parser(JacksonFactory.getDefaultInstance()).parse(jwsResult);
        }
        catch (IOException e) {
            validationError = "Failure: " + jwsResult + " is not valid JWS format.";
            return false;
        }
        String hostname = "attest.android.com";

        X509Certificate x509Certificate;
        try {
            // verifySignature checks the JWS against the certificate chain in its header and
            // returns the signing certificate, or null when the signature does not verify.
            x509Certificate = jws.verifySignature();
            if (x509Certificate == null) {
                validationError = "Failure: Signature verification failed.";
                return false;
            }
        }
        catch (GeneralSecurityException e) {
            validationError = "Failure: Error during cryptographic verification of the JWS signature.";
            return false;
        }

        try {
            x509Certificate.checkValidity();
        }
        catch (CertificateExpiredException e) {
            validationError = "CertificateExpiredException: " + e.getMessage();
            return false;
        }
        catch (CertificateNotYetValidException e) {
            validationError = "CertificateNotYetValidException: " + e.getMessage();
            return false;
        }

        // The signing certificate must be issued for attest.android.com, checked via its CN or DNS
        // alternative names.
        if (!hostnameVerifier.verify(hostname, x509Certificate)) {
            validationError = "Hostname validation failed";
            return false;
        }

        return true;
    }

    private boolean validatePayload(AttestationPayload attestationPayload) {
        if (attestationPayload == null) {
            return false;
        }
        // Flag 2 is Base64.NO_WRAP, which matches the single-line form the nonce takes in the
        // payload.
        String nonceValue = Base64.encodeToString(nonce, 2).trim();
        if (!nonceValue.equals(attestationPayload.getNonce())) {
            validationError = "nonce did not match";
            return false;
        }
        String deviceAppPackageName = activity.getPackageName();
        if (!deviceAppPackageName.equalsIgnoreCase(attestationPayload.getApkPackageName())) {
            validationError = "package name in response: " + attestationPayload.getApkPackageName() + " does not match application package name";
            return false;
        }
        // For example, a start of 1000 and a payload timestamp of 125000 give 124000 ms, which
        // exceeds 120000 and fails.
        long requestDurationMs = attestationPayload.getTimestampMs() - requestStartMillis;
        if (requestDurationMs > requestTimeoutMs) {
            validationError = "duration response " + requestDurationMs + " exceeds permitted duration of " + requestTimeoutMs;
            return false;
        }
        // Arrays.equals compares order as well as content, so the digests must appear in the same
        // order as the package manager listed the signatures.
        if (!Arrays.equals(apkCertDigests.toArray(), attestationPayload.getApkCertificateDigests())) {
            validationError = "invalid apkCertificateDigest";
            return false;
        }
        if (!apkDigest.equals(attestationPayload.getApkDigest())) {
            validationError = "invalid ApkDigest";
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: response present, JWS present, signature, certificate and host, then
     * payload fields, then integrity. A missing response or JWS is only tracked. Each later
     * failure shows the rooted-device warning.
     */
    private void processAttestationResponse(SafetyNetApi.AttestationResponse response) {
        if (response == null) {
            Logger2.logError(this, "Error: SafetyNet response null");
            SdkCore.config.trackView("notifications/root_check_response_null/" + readPlayServicesVersion() + "/" + getDeviceDescription());
            SdkCore.flushTracker();
            return;
        }
        String jwsResult = response.getJwsResult();
        if (jwsResult == null) {
            Logger2.logError(this, "Error: SafetyNet getJwsResult() null");
            SdkCore.config.trackView("notifications/root_check_jws_result_null/" + readPlayServicesVersion() + "/" + getDeviceDescription());
            SdkCore.flushTracker();
            return;
        }
        if (verifyJwsSignature(jwsResult) == false) {
            Logger2.logError(this, "Error: response validation failed");
            showRootedDeviceWarning();
            return;
        }
        AttestationPayload attestationPayload = parseJwsPayload(jwsResult);
        if (validatePayload(attestationPayload) == false) {
            Logger2.logError(this, "Error: payload validation failed");
            showRootedDeviceWarning();
            return;
        }
        // Only reached when every earlier check passed, so the warning here reflects the device's
        // own integrity verdict.
        if (attestationPayload.isIntegrityVerified() == false) {
            showRootedDeviceWarning();
        }
    }

    private String readPlayServicesVersion() {
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return "no package manager";
        }
        try {
            GoogleApiAvailability.getInstance();
            // Returns the installed version name of the Play services package, or a fixed text
            // when it or the package manager is missing.
            return packageManager.getPackageInfo("com.google.android.gms", 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return "play services package not found";
        }
    }

    // Nonce is 24 random bytes followed by the request id.
    private byte[] buildNonce(String requestId) {
        // For example, 24 random bytes plus a 13-digit timestamp and a 36-character UUID give a
        // 73-byte nonce, since these characters encode to one byte each.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] base = new byte[24];
        random.nextBytes(base);
        try {
            bytes.write(base);
            bytes.write(requestId.getBytes());
        }
        catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static List getApkSignatureDigests(Context context, String packageName) {
        ArrayList list = new ArrayList();
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, needed so packageInfo.signatures is filled
            // in.
            packageInfo = manager.getPackageInfo(packageName, 64);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return list;
        }

        // Each signing certificate becomes the NO_WRAP Base64 of its SHA-256 hash, in signature
        // order. A failed lookup yields an empty list.
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                list.add(Base64.encodeToString(md.digest(), 2));
            }
            catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    private static String getApkDigest(Context context) {
        return Base64.encodeToString(computeApkSha256(context), 2);
    }

    private static byte[] computeApkSha256(Context context) {
        String apkPath;
        // The package code path is the installed APK file, so its hash is the digest SafetyNet
        // reports as apkDigest.
        apkPath = context.getPackageCodePath();
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(apkPath);
            return digestStream(fileInputStream, "SHA-256");
        }
        catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void release() {
        // Unregisters only when a deferred request left a receiver behind.
        if (connectivityReceiver != null) {
            unregisterConnectivityReceiver();
        }
    }

    public void startRootCheck(String apiKey) {
        this.apiKey = apiKey;
        checkAndStartAttestation();
    }

    /**
     * Gives a comma-separated text of manufacturer, model, Android release and build id, appended
     * to tracked view paths.
     */
    public static String getDeviceDescription() {
        String description =
                Build.MANUFACTURER + ", " +
                        Build.MODEL + ", " +
                        "Android " +
                        Build.VERSION.RELEASE
                        + ", " +
                        Build.ID;
        return description;
    }

    private static byte[] digestStream(InputStream is, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance(algorithm);
        try {
            DigestInputStream digestInputStream = new DigestInputStream(is, instance);
            // The loop only drains the stream in 2048-byte chunks; DigestInputStream feeds every
            // byte read into the digest.
            byte[] bytes = new byte[2048];
            while (digestInputStream.read(bytes) != -1) {
            }
            digestInputStream.close();
        }
        finally {
            // The finally block closes the file stream even when reading throws, so
            // computeApkSha256 does not leak the handle.
            is.close();
        }
        return instance.digest();
    }


}
