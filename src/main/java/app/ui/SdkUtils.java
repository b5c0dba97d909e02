package app.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Link;
import com.gardafen.members.sdk.data.Screen;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.screens.VideoVisitListener;

public final class SdkUtils {

    public interface TaskListener {
        void onSuccess(LocationSettingsResponse response);
        void onFailure(Exception e);
    }

    private SdkUtils() {}

    // --- host and build ---

    /** The SDK runs inside another host app when its config flag resource is set. */
    public static boolean isStandaloneSdk() {
        return SdkCore.configFlag;
    }

    /** The SDK activity was started on top of the host's own task. */
    public static boolean isStandaloneActivity(Activity activity) {
        return activity != null && !activity.isTaskRoot();
    }

    public static boolean isGardafenApp(Context context) {
        return context != null && PackageNames.getPackageName(context).startsWith("com.gardafen");
    }

    public static boolean isMembersApp(Context context) {
        return context != null && PackageNames.getPackageName(context).contains("members");
    }

    public static boolean isOwnApp(Context context) {
        return !isStandaloneSdk() || isGardafenApp(context);
    }

    public static boolean usesProviderTitle(Context context) {
        return AppUtils.isCanadaApp(context);
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isMapsLibraryPresent() {
        return classExists("com.google.android.gms.maps.GoogleMap");
    }

    public static boolean isCardIoAvailable() {
        return classExists("io.card.payment.CardIOActivity");
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean hasGeoApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && !android.text.TextUtils.isEmpty(info.metaData.getString("com.google.android.geo.API_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static SharedPreferences getSdkPreferences(Context context) {
        return context.getSharedPreferences("gardafen_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static String buildDeviceInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("app_id", context.getPackageName());
            json.put("app_version", getVersionCode(context));
            json.put("standalone_sdk", isStandaloneSdk());
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    public static String signWithRsa(String data, PrivateKey key) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // --- services and permissions ---

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allPermissionsGranted(Context context, Collection<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    /** Checks that the device location settings allow high-accuracy updates. */
    public static void requestLocationUpdates(Activity activity, TaskListener listener) {
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000);
        LocationSettingsRequest settings = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settings)
                .addOnSuccessListener(activity, listener::onSuccess)
                .addOnFailureListener(activity, listener::onFailure);
    }

    // --- keyboard ---

    /** Returns true when a shown keyboard was hidden. */
    public static boolean hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus == null) return false;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void setKeyboardShown(Activity activity, boolean shown) {
        if (!shown) {
            hideKeyboard(activity);
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    // --- field and screen data ---

    public static Object getFieldDataValue(Field field, String key) {
        Object data = field == null ? null : field.data.get(Field.FIELD_DATA_KEY);
        return data instanceof JSONObject ? ((JSONObject) data).opt(key) : null;
    }

    public static Object getScreenDataValue(Screen screen, String key) {
        Object data = screen == null || screen.data == null ? null : screen.data.get(Screen.SCREEN_DATA_KEY);
        return data instanceof JSONObject ? ((JSONObject) data).opt(key) : null;
    }

    public static void copyJsonToMap(Map map, JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
    }

    public static int hashJson(JSONObject json) {
        return json.toString().hashCode();
    }

    /** The field before this one in its screen's list, with its view; nulls when there is none. */
    public static Pair<Field, View> getPreviousFieldAndView(Field field) {
        Screen screen = field.screen != null ? field.screen : field.screenFooter;
        List<Field> fields = screen == null ? null : (screen.fields.contains(field) ? screen.fields : screen.footerFields);
        int index = fields == null ? -1 : fields.indexOf(field);
        Field previous = index > 0 ? fields.get(index - 1) : null;
        return new Pair<>(previous, previous == null ? null : previous.view);
    }

    // --- phone numbers ---

    public static String stripPhoneFormatting(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    public static RequestParams normalizePhoneFields(RequestParams params, String prefix) {
        return normalizePhoneFieldsWithFlag(params, prefix, true);
    }

    /** Strips the formatting of prefix+"phone_number"; with splitAreaCode, 10+ digits lose their first 3 to prefix+"area_code". */
    public static RequestParams normalizePhoneFieldsWithFlag(RequestParams params, String prefix, boolean splitAreaCode) {
        String p = prefix == null ? "" : prefix;
        Object value = params.params.get(p + "phone_number");
        if (!(value instanceof String)) return params;
        String phone = stripPhoneFormatting((String) value);
        if (splitAreaCode && phone.length() >= 10) {
            params.params.put(p + "area_code", phone.substring(0, 3));
            phone = phone.substring(3);
        }
        params.params.put(p + "phone_number", phone);
        return params;
    }

    // --- parsing ---

    public static int parseIntOrDefault(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Float parseFloatOrNull(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** A size such as "320" or "320px"; -1 when there is no number. */
    public static int parseSize(String value) {
        Matcher m = Pattern.compile("-?\\d+").matcher(value);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /** "{w,h}" or "{{x,y},{w,h}}". */
    public static RectF parseRect(String value) {
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(value);
        float[] n = new float[4];
        int count = 0;
        while (count < 4 && m.find()) n[count++] = Float.parseFloat(m.group());
        if (count == 2) return new RectF(0, 0, n[0], n[1]);
        if (count == 4) return new RectF(n[0], n[1], n[0] + n[2], n[1] + n[3]);
        return null;
    }

    public static int countOccurrences(String text, String part) {
        int count = 0;
        for (int i = text.indexOf(part); i >= 0 && !part.isEmpty(); i = text.indexOf(part, i + part.length())) count++;
        return count;
    }

    /** Compares dotted version strings number by number. */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? parseIntOrDefault(x[i]) : 0, i < y.length ? parseIntOrDefault(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    public static String stripTrailingAsterisk(String text) {
        return text == null ? null : text.replaceAll("\\s*\\*+\\s*$", "");
    }

    // --- dates ---

    /** An ISO date time such as 2024-03-01T10:00:00Z; throws when it does not parse. */
    public static DateTime parseRawDate(String raw) {
        return ISODateTimeFormat.dateTimeParser().parseDateTime(raw);
    }

    /** A raw date with its offset (e.g. +00:00), in UTC; null when it does not parse. */
    public static DateTime parsePlusRawDate(String raw) {
        try {
            return parseRawDate(raw).withZone(DateTimeZone.UTC);
        } catch (Exception e) {
            return null;
        }
    }

    public static DateTime parsePlusRawDateNoUtc(String raw) {
        return AppUtils.parsePlusRawDateNoUtc(raw);
    }

    /** A local date time given with a separate zone id; null when either does not parse. */
    public static DateTime parseAmosDate(String raw, String timeZoneId) {
        try {
            return ISODateTimeFormat.localDateOptionalTimeParser().parseLocalDateTime(raw.trim().replace(' ', 'T'))
                    .toDateTime(DateTimeZone.forID(timeZoneId));
        } catch (Exception e) {
            return null;
        }
    }

    private static DateTimeZone zone(String timeZoneId) {
        try {
            return timeZoneId == null || timeZoneId.isEmpty() ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZoneId);
        } catch (Exception e) {
            return DateTimeZone.getDefault();
        }
    }

    private static String format(String timeZoneId, String raw, String pattern) {
        DateTime date = parsePlusRawDate(raw);
        return date == null ? raw : date.withZone(zone(timeZoneId)).toString(DateTimeFormat.forPattern(pattern));
    }

    public static String formatDate(String timeZoneId, String raw) {
        return format(timeZoneId, raw, "MM/dd/yyyy");
    }

    public static String formatDateTime(String timeZoneId, String raw) {
        return format(timeZoneId, raw, "MMM d, yyyy h:mm a z");
    }

    public static String formatDateTimeWithStyle(String timeZoneId, String raw, boolean use24Hours) {
        return format(timeZoneId, raw, use24Hours ? "MMM d, yyyy HH:mm" : "MMM d, yyyy h:mm a");
    }

    public static String formatScheduledTime(String raw, String timeZoneId, boolean use24Hours) {
        return format(timeZoneId, raw, use24Hours ? "EEE, MMM d HH:mm" : "EEE, MMM d h:mm a");
    }

    // --- files and assets ---

    public static String readAssetAsString(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** The folder shared with other apps through the app's FileProvider (authority: the package name and ".files"). */
    public static File getSharedDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        return dir;
    }

    /** The picked file's display name, or its path for file uris. */
    public static String getFilePathFromIntent(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    public static void openFile(Activity activity, File file, String mimeType, Runnable onNoViewer) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (onNoViewer != null) onNoViewer.run();
        }
    }

    // --- resources and views ---

    public static int getDrawableResId(Context context, String name) {
        if (name == null || name.isEmpty()) return 0;
        int dot = name.lastIndexOf('.');
        String resName = dot > 0 ? name.substring(0, dot) : name;
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }


    public static float getLetterSpacing(Context context) {
        return 0.01f * context.getResources().getConfiguration().fontScale;
    }

    public static int getScreenMarginSize(Context context) {
        return ResourceUtils.dpToPixels(context, 16f);
    }

    public static RadioButton createStyledRadioButton(Context context) {
        RadioButton button = new RadioButton(context);
        if (SdkCore.primaryColor != null) button.setButtonTintList(ColorStateList.valueOf(SdkCore.primaryColor));
        if (SdkCore.regularFont != null) button.setTypeface(SdkCore.regularFont);
        int padding = ResourceUtils.dpToPixels(context, 8f);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** Sets the SDK font that matches the view's android:textStyle. */
    public static void applyCustomFont(Context context, TextView view, AttributeSet attrs) {
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        Typeface font = (style & Typeface.BOLD) != 0 ? SdkCore.boldFont : SdkCore.regularFont;
        if (font != null) view.setTypeface(font);
    }

    /** Bolds each line's label, the text up to and including its first colon. */
    public static void applyBoldLabels(SpannableStringBuilder builder, String text) {
        int start = 0;
        for (String line : builder.toString().split("\n", -1)) {
            int colon = line.indexOf(':');
            if (colon > 0) builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + colon + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += line.length() + 1;
        }
    }

    /** The field title with its links spanned: "http://bold" links bold, the others clickable, shown by the handler. */
    public static SpannableStringBuilder setLinks(Field field, TextView view, int linkColor, VideoVisitListener handler, Context context) {
        String text = field.title != null && !field.title.isEmpty() ? field.title : field.text;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Link link : field.links) {
            int start = link.string == null ? -1 : text.indexOf(link.string);
            if (start < 0) continue;
            int end = start + link.string.length();
            if ("http://bold".equals(link.url)) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                continue;
            }
            final String url = link.url;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (handler != null) handler.showMessage(url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return builder;
    }

    public static void setupLinks(Field field, TextView view, int linkColor, VideoVisitListener handler, Context context) {
        view.setText(setLinks(field, view, linkColor, handler, context));
    }
}
