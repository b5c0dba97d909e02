/*
 * Turns JSON screen definitions under the assets folder "Screens" into Screen object trees and
 * hands them to SdkCore.lifecycle for saving. loadScreens collects the file paths, and
 * parseNewScreens drops those already stored for the app version. It then calls parseScreen on
 * each remaining file, which fans out into fields, footer fields, actions, conditionals, hidden
 * fields, child screens, dialogs and screen layouts. Every parsed child gets a back-reference to
 * its owner (screen, field, dialog, option or layout). Values are read with the JSON opt getters,
 * so absent keys yield empty strings, zero, NaN or null rather than exceptions. A file that fails
 * to parse is logged and skipped.
 */
package app.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.e_2;
import com.activeandroid.query.Select;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Conditional;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldLayout;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Layout;
import com.gardafen.members.sdk.data.Link;
import com.gardafen.members.sdk.data.Rule;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.ScreenLayout;
import com.gardafen.members.sdk.data.Section;
import com.gardafen.members.sdk.data.TDDialog;
import com.gardafen.members.sdk.views.Padding;

import app.fields.JsonUtilsKt;
import app.palette.PaletteFactory;
import app.form2.DecorationType;
import app.form2.Dimension;
import app.form2.EffraFont;
import app.form2.EnterTransition;
import app.form2.ExitTransition;
import app.form2.HorizontalAlignment;
import app.form2.TextAlignment;
import app.form2.TextDirection;
import app.form2.TransitionType;
import app.form2.VerticalAlignment;
import app.form2.VerticalAnchor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @hide */
public abstract class ScreenParser
{
    /**
     * The IOException is swallowed, so a listing failure returns whatever paths were gathered
     * before it, possibly an empty array.
     */
    private static String[] listScreenFiles(Context context)
    {
        ArrayList<String> files = new ArrayList<>();
        try {
            listAssetScreens(context, "Screens", files);
        } catch (IOException e) {}

        String[] screenFiles = new String[files.size()];
        screenFiles = files.toArray(screenFiles);
        return screenFiles;
    }

    /**
     * Synchronized so that concurrent callers cannot both check the database and parse the same
     * files twice before either one stores its screens. Screens stored for the current version
     * code are skipped, so only new files are handed to lifecycle.saveScreens.
     */
    public static synchronized void loadScreens(Context context)
    {
        String[] screenFiles = listScreenFiles(context);
        int appVersion = SdkUtils.getVersionCode(context);
        // The version code both filters out stored screens and is stamped on every parsed screen,
        // so a new version code causes every file to be parsed again.
        List<Screen> screens = parseNewScreens(screenFiles, context, appVersion);
        SdkCore.lifecycle.saveScreens(screens);
    }

    /* Parses only screen files not in database for given app version */
    public static List<Screen> parseNewScreens(String[] screenFiles, Context context, int appVersion)
    {
        // skip files whose screen is already stored for this app version
        List<String> filesToParse = new ArrayList<>();
        List<Screen> parsedScreens = new ArrayList<>();
        // When not standalone, the existence checks run against the database inside one
        // ActiveAndroid transaction. In standalone mode every file is parsed without any check.
        if (!SdkUtils.isStandaloneSdk()) {
            ActiveAndroid.beginTransaction();
            try {
                for (String file : screenFiles) {
                    // Derives the stored screen name from the asset path. Example:
                    // "Screens/onboarding/welcome.json" becomes "Screens/onboarding/welcome", then
                    // "welcome".
                    String name = file.replace(".json", "");
                    name = name.substring(name.lastIndexOf("/") + 1, name.length());
                    if (!new Select().from(Screen.class).where("name = ? AND appVersion = ?", name, appVersion).exists()) {
                        filesToParse.add(file);
                    }
                }
                // Marked successful only after every query has finished. If a query throws,
                // endTransaction still runs in finally without the success mark, and the exception
                // leaves this method.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else {
            filesToParse.addAll(Arrays.asList(screenFiles));
        }

        // The handleUpgrade call depends on e_2.upgradedFrom being set (not -1) and below 4. It
        // runs before any file is parsed.
        if (e_2.upgradedFrom != -1 && e_2.upgradedFrom < 4) {
            SdkCore.lifecycle.handleUpgrade();
        }

        // screens not already in database
        for (String file : filesToParse) {
            Screen screen = null;
            // Each file is parsed on its own, so an unreadable or malformed file is logged and
            // left out without stopping the rest. Top-level screens get a null parent.
            try {
                JSONObject screenObj = new JSONObject(SdkUtils.readAssetAsString(context, file));
                screen = parseScreen(screenObj, null, appVersion);
            } catch (Exception e) {
                Logger2.logError(ScreenParser.class,"exception: " + e.getMessage());
            }
            if (screen != null) {
                parsedScreens.add(screen);
            }
        }
        return parsedScreens;
    }

    /**
     * Public entry for an action that belongs to neither a field nor a screen.
     */
    public static Action parseAction(JSONObject obj)
    {
        return parseActionFor(obj, null, null);
    }

    private static Action parseActionFor(JSONObject obj, Field field, Screen screen)
    {
        // Returning null for a null object lets callers pass optJSONObject results straight in
        // when the key is absent.
        if (obj == null) {
            return null;
        }
        Action action = new Action();
        action.type = obj.optString("type");
        action.value = obj.optString("value");
        // needsValidation is false unless the JSON sets it. data stays null when the key is
        // missing or not an object.
        action.needsValidation = obj.optBoolean("needsValidation", false);
        action.field = field;
        action.data = obj.optJSONObject("data");
        action.method = obj.optString("method");
        action.screen = screen;
        action.trackingKey = obj.optString("trackingKey");
        // process params field and strings separated by pipe to ArrayLists
        splitParams(obj.optString("preNavigation"), action.preNavigation);
        splitParams(obj.optString("postNavigation"), action.postNavigation);
        return action;
    }

    /**
     * Null or empty arrays add nothing, and entries that are not JSON objects are skipped.
     */
    private static void parseConditionals(Screen screen, JSONArray array)
    {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonConditional = array.optJSONObject(i);
            if (jsonConditional == null) {
                continue;
            }
            Conditional conditional = new Conditional();
            conditional.screen = screen;
            conditional.fieldName = jsonConditional.optString("fieldName");
            conditional.type = jsonConditional.optString("type");
            conditional.value = jsonConditional.optString("value");
            conditional.insertAfter = jsonConditional.optString("insertAfter");
            // Conditional fields keep both the screen and the conditional as back-references and
            // are never treated as footer fields.
            parseFields(conditional.fields, jsonConditional.optJSONArray("fields"), false, screen, conditional);
            screen.conditionals.add(conditional);
        }
    }

    /**
     * Builds a TDDialog from one JSON object and appends it to screen.dialogs, so screen must be
     * non-null.
     */
    private static void parseDialog(JSONObject json, Screen screen) {
        TDDialog dialog = new TDDialog();
        dialog.setScreen(screen);
        dialog.setName(json.optString("name"));

        String transition = json.optString("transition");
        // The transition and animation values are applied only when the string maps to a known
        // enum value. Otherwise the dialog keeps its own default.
        TransitionType transitionType = TransitionType.Factory.fromStringOrNull(transition);
        if (transitionType != null) {
            dialog.setTransition(transitionType);
        }

        String enterAnimation = json.optString("enterAnimation");
        EnterTransition enterTransition = EnterTransition.Factory.fromStringOrNull(enterAnimation);
        if (enterTransition != null) {
            dialog.setEnterAnimation(enterTransition);
        }

        String exitAnimation = json.optString("exitAnimation");
        ExitTransition exitTransition = ExitTransition.Factory.fromStringOrNull(exitAnimation);
        if (exitTransition != null) {
            dialog.setExitAnimation(exitTransition);
        }

        String shadeColor = json.optString("shadeColor");
        if (!TextUtils.isEmpty(shadeColor)) {
            dialog.setShadeColor(shadeColor);
        }

        // The raw padding string is stored as given, and a Padding object is built only when that
        // string is non-empty.
        dialog.setDbPadding(json.optString("padding"));

        String databasePadding = dialog.getDbPadding();
        if (databasePadding != null && !databasePadding.isEmpty()) {
            dialog.setPadding(new Padding(databasePadding));
        }

        // A missing duration becomes 0.
        dialog.setDuration(json.optInt("duration"));
        dialog.setData(json.optJSONObject("data"));
        // Dialog fields are parsed with no screen or conditional, then linked to the dialog
        // through field.dialog.
        parseFields(dialog.getFields(), json.optJSONArray("fields"), false, null, null);
        for (Field field : dialog.getFields()) {
            field.dialog = dialog;
        }
        // The returned layout is ignored because parseLayout itself attaches it to the dialog
        // through setLayout.
        parseLayout(json.optJSONObject("layout"), null, dialog);
        screen.dialogs.add(dialog);
    }

    /**
     * Builds one Field and its nested options, rules, links, field layouts and layout. The field
     * is returned, and adding it to parentFields is left to the caller.
     */
    public static Field parseField(JSONObject jsonField, List parentFields, boolean isFooter, Screen screen, Conditional conditional)
    {
        Field field = new Field();
        field.conditional = conditional;
        // isFooter decides whether the screen is stored as screenFooter or as screen, and only one
        // of the two is set.
        if (isFooter) {
            field.screenFooter = screen;
        } else {
            field.screen = screen;
        }
        // field.fields points at the list the field belongs to, the same list parseFields adds it
        // into.
        field.fields =  parentFields;
        field.name = jsonField.optString("name");
        field.type = jsonField.optString("type");
        JSONObject osController = jsonField.optJSONObject("osController");
        // Only the "iOS" entry of osController is read.
        if (osController != null) {
            field.osController = osController.optString("iOS");
        }
        field.requestKey = jsonField.optString("requestKey");
        field.title = jsonField.optString("title");
        field.color = jsonField.optString("color");
        field.textColor = jsonField.optString("textColor");
        field.image = jsonField.optString("image");
        // A field action links back to the field but not to the screen.
        field.action = parseActionFor(jsonField.optJSONObject("action"), field, null);
        field.text = jsonField.optString("text");

        if (jsonField.has("accessibility")) {
            field.accessibilityLabel = jsonField.optJSONObject("accessibility").optString("label");
            field.accessibilityHint =  jsonField.optJSONObject("accessibility").optString("hint");
        }

        // process params field and strings separated by pipe to ArrayLists
        splitParams(jsonField.optString("params"), field.params);
        // Same handling as the dialog: the raw padding string is always stored, and Padding is
        // built only when it is non-empty.
        field.dbPadding = jsonField.optString("padding");
        if (!field.dbPadding.isEmpty()) {
            field.padding = new Padding(field.dbPadding);
        }
        field.placeholder = jsonField.optString("placeholder");
        JSONArray jsonLinks = jsonField.optJSONArray("links");
        if (jsonLinks != null) {
            // Field links get the field as owner and a null option.
            field.links.addAll(parseLinks(JsonUtilsKt.toJSONObjectList(jsonLinks), null, field));
        }
        parseOptions(field, jsonField.optJSONArray("options"));
        parseRules(field, jsonField.optJSONArray("rules"));
        // data of any JSON type is kept as is under the key "field_data".
        Object fieldData = jsonField.opt("data");
        if (fieldData != null) {
            field.data.put("field_data", fieldData);
        }
        JSONArray jsonFieldLayouts = jsonField.optJSONArray("fieldLayouts");
        if (jsonFieldLayouts != null) {
            for (int i = 0; i < jsonFieldLayouts.length(); i++) {
                JSONObject jsonFieldLayout = jsonFieldLayouts.optJSONObject(i);
                // Non-object entries in fieldLayouts are skipped.
                if (jsonFieldLayout != null) parseFieldLayout(jsonFieldLayout, field);
            }
        }
        parseLayout(jsonField.optJSONObject("layout"), field, null);
        return field;
    }

    /**
     * Reads one responsive variant of a field. min-width defaults to 0. Its container fields have
     * no screen and are linked only through f.fieldLayout.
     */
    public static void parseFieldLayout(JSONObject json, Field field) {
        FieldLayout fieldLayout = new FieldLayout();
        fieldLayout.field = field;
        fieldLayout.layoutId = json.optString("layout-id");
        fieldLayout.minWidth = json.optInt("min-width");

        parseFields(fieldLayout.containerFields, json.optJSONArray("containerFields"), false, null, null);
        for (Field f : fieldLayout.containerFields) {
            f.fieldLayout = fieldLayout;
        }

        field.fieldLayouts.add(fieldLayout);
    }

    /**
     * The fields list is both the parent passed to each parsed Field and the list it is appended
     * to, so JSON order is kept. A null or empty array is a no-op.
     */
    public static void parseFields(List fields, JSONArray array, boolean isFooter, Screen screen, Conditional conditional)
    {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonField = array.optJSONObject(i);
            if (jsonField == null) {
                continue;
            }
            Field field = parseField(jsonField, fields, isFooter, screen, conditional);
            fields.add(field);
        }
    }

    /**
     * Returns null for a null object, and then nothing is attached. Otherwise the layout is wired
     * both ways with whichever of field or dialog is non-null.
     */
    public static Layout parseLayout(JSONObject json, Field field, TDDialog dialog) {
        if (json == null) return null;
        Layout layout = new Layout();
        if (field != null) field.layout = layout;
        if (dialog != null) dialog.setLayout(layout);
        layout.field = field;
        layout.dialog = dialog;
        layout.font = EffraFont.fromValue(json.optString("font"));
        layout.textAlign = TextAlignment.fromValue(json.optString("text-align"));

        // optDouble yields NaN when the key is absent, so each NaN check leaves the Layout default
        // in place. Example: "font-size": 14.5 sets 14.5f, while no key leaves fontSize unchanged.
        double fontSize = json.optDouble("font-size");
        if (!Double.isNaN(fontSize)) layout.fontSize = (float) fontSize;

        double fontSizeMax = json.optDouble("font-size-max");
        if (!Double.isNaN(fontSizeMax)) layout.fontSizeMax = (float) fontSizeMax;

        layout.backgroundStyle = DecorationType.fromValue(json.optString("background-style"));

        double cornerRadius = json.optDouble("corner-radius");
        if (!Double.isNaN(cornerRadius)) layout.cornerRadius = (float) cornerRadius;

        double borderThickness = json.optDouble("border-thickness");
        if (!Double.isNaN(borderThickness)) layout.borderThickness = (float) borderThickness;

        String borderColor = json.optString("border-color");
        // The border color is parsed only when a non-empty string is given, using
        // SdkCore.appContext.
        if (!borderColor.isEmpty()) {
            layout.borderColor = ColorUtils2.parseColor(SdkCore.appContext, borderColor);
        }

        layout.alignXParent = HorizontalAlignment.fromValue(json.optString("align-x-parent"));
        layout.alignYParent = VerticalAlignment.fromValue(json.optString("align-y-parent"));

        // Each anchor stores an empty string as null, so an unset anchor is always null rather
        // than "".
        String anchorXTo = json.optString("anchor-x-to");
        layout.anchorXTo = anchorXTo.isEmpty() ? null : anchorXTo;
        layout.anchorXAlign = TextDirection.fromValue(json.optString("anchor-x-align"));

        String anchorYTo = json.optString("anchor-y-to");
        layout.anchorYTo = anchorYTo.isEmpty() ? null : anchorYTo;
        layout.anchorYAlign = VerticalAnchor.fromValue(json.optString("anchor-y-align"));

        String anchorLeftToLeft = json.optString("anchor-left-to-left");
        layout.anchorLeftToLeft = anchorLeftToLeft.isEmpty() ? null : anchorLeftToLeft;

        String anchorLeftToRight = json.optString("anchor-left-to-right");
        layout.anchorLeftToRight = anchorLeftToRight.isEmpty() ? null : anchorLeftToRight;

        String anchorRightToRight = json.optString("anchor-right-to-right");
        layout.anchorRightToRight = anchorRightToRight.isEmpty() ? null : anchorRightToRight;

        String anchorRightToLeft = json.optString("anchor-right-to-left");
        layout.anchorRightToLeft = anchorRightToLeft.isEmpty() ? null : anchorRightToLeft;

        String anchorTopToTop = json.optString("anchor-top-to-top");
        layout.anchorTopToTop = anchorTopToTop.isEmpty() ? null : anchorTopToTop;

        String anchorTopToBottom = json.optString("anchor-top-to-bottom");
        layout.anchorTopToBottom = anchorTopToBottom.isEmpty() ? null : anchorTopToBottom;

        String anchorBottomToBottom = json.optString("anchor-bottom-to-bottom");
        layout.anchorBottomToBottom = anchorBottomToBottom.isEmpty() ? null : anchorBottomToBottom;

        String anchorBottomToTop = json.optString("anchor-bottom-to-top");
        layout.anchorBottomToTop = anchorBottomToTop.isEmpty() ? null : anchorBottomToTop;

        // Layouts are visible unless "visible" is explicitly false.
        layout.visible = json.optBoolean("visible", true);
        layout.width = Dimension.parse(json.optString("width"));
        layout.height = Dimension.parse(json.optString("height"));

        double aspectRatio = json.optDouble("aspect-ratio");
        if (!Double.isNaN(aspectRatio)) layout.aspectRatio = (float) aspectRatio;

        String backgroundColor = json.optString("background-color");
        layout.backgroundColor = backgroundColor.isEmpty() ? null : backgroundColor;

        JSONArray belowMultiple = json.optJSONArray("below-multiple");
        if (belowMultiple != null) {
            // A conversion failure is logged and leaves belowMultiple at its default.
            try {
                layout.belowMultiple = JsonConverter.toList(belowMultiple);
            } catch (JSONException e) {
                Logger2.logError(ScreenParser.class, "error: " + e.getMessage());
            }
        }

        // inner-padding takes precedence over image-padding. Example: with both keys present
        // inner-padding is used, with only image-padding that value is used, and with neither the
        // result is "" and no Padding is set.
        String innerPadding = json.has("inner-padding") ? json.optString("inner-padding") : json.has("image-padding") ? json.optString("image-padding") : "";
        if (!innerPadding.isEmpty()) layout.innerPadding = new Padding(innerPadding);

        String wireframe = json.optString("wireframe");
        layout.wireframe = !wireframe.isEmpty() ? wireframe : null;

        double letterSpacing = json.optDouble("letter-spacing");
        if (!Double.isNaN(letterSpacing)) layout.letterSpacing = (float) letterSpacing;

        double lineHeight = json.optDouble("line-height");
        if (!Double.isNaN(lineHeight)) layout.lineHeight = (float) lineHeight;

        double elevation = json.optDouble("elevation");
        if (!Double.isNaN(elevation)) layout.elevation = (float) elevation;

        return layout;
    }

    /**
     * Returns null for a null list. Null entries are skipped, and each Link gets the given option
     * and field as owners, callers passing null for one of them.
     */
    public static List<Link> parseLinks(List jsonObjList, FieldOption option, Field field)
    {
        if (jsonObjList == null) {
            return null;
        }
        List links = new ArrayList();
        for (JSONObject linkObj : (List<JSONObject>) jsonObjList) {
            if (linkObj == null) {
                continue;
            }
            Link link = new Link();
            link.fieldOption = option;
            link.field = field;
            link.range = linkObj.optString("range");
            link.string = linkObj.optString("string");
            link.url = linkObj.optString("url");
            links.add(link);
        }
        return links;
    }

    /**
     * Each entry becomes one FieldOption. A string fills only text, and an object fills text,
     * value, description, name, selected, score, accessibility, action and links. Any other type
     * still adds an option with only its field set. Example: ["Yes", {"text":"No","value":"0"}, 5]
     * yields three options, the third without text.
     */
    public static void parseOptions(Field field, JSONArray jsonOptions)
    {
        if (jsonOptions == null) {
            return;
        }
        for (int j = 0; j < jsonOptions.length(); j++) {
            try {
                Object optionObj = jsonOptions.get(j);
                if (optionObj == null) {
                    continue;
                }
                FieldOption option = new FieldOption();
                option.field = field;
                if (optionObj instanceof String) {
                    //normal option (string)
                    option.text = (String) optionObj;
                } else if (optionObj instanceof JSONObject) {
                    JSONObject jsonOpt = (JSONObject) optionObj;
                    option.text = jsonOpt.optString("text");
                    option.value = jsonOpt.optString("value");
                    option.description = jsonOpt.optString("description");
                    option.name = jsonOpt.optString("name");
                    option.selected = jsonOpt.optBoolean("selected", false);
                    // score defaults to 0, and selected to false.
                    option.score = jsonOpt.optInt("score");
                    JSONObject accessibilityLabel = jsonOpt.optJSONObject("accessibility");

                    if(accessibilityLabel != null) {
                        option.accessibilityLabel = accessibilityLabel.optString("label");
                    }

                    // An option's action links back to the owning field, not to the option.
                    option.action = parseActionFor(jsonOpt.optJSONObject("action"), field, null);

                    JSONArray jsonLinks = jsonOpt.optJSONArray("links");
                    if (jsonLinks != null) {
                        option.links.addAll(parseLinks(JsonUtilsKt.toJSONObjectList(jsonLinks), option, null));
                    }
                }
                field.options.add(option);
            } catch (Exception e) {}
        }
    }

    /**
     * data must be non-null. The pipe is escaped because split takes a regular expression.
     * String.split keeps inner empty pieces but drops trailing ones. Example: "a||b|" adds "a",
     * "", "b".
     */
    private static void splitParams(String data, ArrayList arr)
    {
        if (data.isEmpty()) {
            return;
        }
        String[] strings = data.split("\\|");
        for (String string : strings) {
            arr.add(string);
        }
    }

    /**
     * Rules that are not JSON objects are skipped. Each rule's questions are stored as strings
     * through toString, so numeric entries become their text form.
     */
    private static void parseRules(Field field, JSONArray rules) {
        if (rules == null) return;
        for (int i = 0, size = rules.length(); i < size; i++) {
            JSONObject ruleObj = rules.optJSONObject(i);
            if (ruleObj == null) continue;

            List<String> questions = new ArrayList<>();
            JSONArray jsonQuestions = ruleObj.optJSONArray("questions");
            if (jsonQuestions != null) {
                for (int j = 0, len = jsonQuestions.length(); j < len; j++) {
                    try {
                        questions.add(jsonQuestions.get(j).toString());
                    } catch (JSONException e) {
                        // A question that cannot be read is logged and skipped, and the rule is
                        // still added with the others.
                        Logger2.logError(ScreenParser.class, "parseRules, questions parsing error: " + e.getMessage());
                    }
                }
            }
            // score defaults to 0 when absent.
            field.rules.add(new Rule(ruleObj.optString("type"), ruleObj.optInt("score"), ruleObj.optString("comparator"), questions, field));
        }
    }

    /**
     * Builds a Screen and, recursively, its child screens, all sharing appVersion. The hash covers
     * the whole JSON object, and the timestamp is the parse time.
     */
    public static Screen parseScreen(JSONObject screenObj, Screen parentScreen, int appVersion)
    {
        Screen screen = new Screen();
        screen.parentScreen = parentScreen;
        screen.name = screenObj.optString("name");
        screen.appVersion = appVersion;
        screen.hashCode = SdkUtils.hashJson(screenObj);
        screen.timestamp = System.currentTimeMillis();
        screen.identifier = screenObj.optString("identifier");
        // identifier falls back to name when it is missing or empty.
        screen.identifier = screen.identifier.isEmpty() ? screen.name : screen.identifier;
        screen.saveScreen = screenObj.optBoolean("saveScreen");
        screen.title = screenObj.optString("title");
        JSONObject osController = screenObj.optJSONObject("osController");
        if (osController != null) {
            screen.osController = osController.optString("iOS");
        }
        screen.progress = screenObj.optInt("progress", 0);
        Object screenData = screenObj.opt("data");
        if (screenData != null) {
            screen.data.put("screen_data", screenData);
        }

        // backgroundColor becomes "white" both when the key is absent and when it is present but
        // empty.
        screen.backgroundColor = screenObj.optString("backgroundColor", "white");
        if (screen.backgroundColor.isEmpty()) {
            screen.backgroundColor = "white";
        }
        // process params field and strings separated by pipe to ArrayLists
        splitParams(screenObj.optString("params"), screen.params);
        screen.backgroundImage = screenObj.optString("backgroundImage");
        screen.barColor = screenObj.optString("barColor");
        // Body and footer fields go to separate lists. The isFooter flag decides which screen
        // back-reference each field gets.
        parseFields(screen.fields, screenObj.optJSONArray("fields"), false, screen, null);
        parseFields(screen.footerFields, screenObj.optJSONArray("footerFields"), true, screen, null);
        // The screen action links back to the screen and has no field.
        screen.action = parseActionFor(screenObj.optJSONObject("action"), null, screen);
        parseConditionals(screen, screenObj.optJSONArray("conditionals"));

        JSONObject hiddenFields = screenObj.optJSONObject("hiddenFields");
        if (hiddenFields != null) {
            // An exception here stops the remaining keys, but hidden fields already added stay on
            // the screen.
            try {
                Iterator<String> iter = hiddenFields.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Field field = new Field();
                    field.name = key;
                    // Each key becomes a Field whose text is the value. A value that is not a
                    // string, such as a number or boolean, is stored as its string form.
                    Object value = JsonConverter.toJavaValue(hiddenFields.get(key));
                    field.text = value == null ? null : value.toString();
                    field.screenHiddenFields = screen;
                    screen.hiddenFields.add(field);
                }
            } catch (Exception e) {}
        }
        JSONArray jsonChildScreens = screenObj.optJSONArray("childScreens");
        if (jsonChildScreens != null) {
            for (int i = 0; i < jsonChildScreens.length(); i++) {
                JSONObject jsonChildScreen = jsonChildScreens.optJSONObject(i);
                if (jsonChildScreen != null) {
                    // Children are parsed with this screen as parent. Because each child ends by
                    // loading its palette, children are loaded into PaletteFactory before their
                    // parent.
                    Screen childScreen = parseScreen(jsonChildScreen, screen, appVersion);
                    screen.childScreens.add(childScreen);
                }
            }
        }

        // parse dialogs
        JSONArray dialogs = screenObj.optJSONArray("dialogs");
        if (dialogs != null) {
            for (int i = 0; i < dialogs.length(); i++) {
                JSONObject dialog = dialogs.optJSONObject(i);
                // Dialog entries that are not JSON objects are skipped.
                if (dialog != null) parseDialog(dialog, screen);
            }
        }

        // we parse screen layouts
        JSONArray screenLayouts = screenObj.optJSONArray("screenLayouts");
        if (screenLayouts != null) {
            for (int i = 0; i < screenLayouts.length(); i++) {
                JSONObject screenLayout = screenLayouts.optJSONObject(i);
                if (screenLayout != null) parseScreenLayout(screenLayout, screen);
            }
        }
        // The palette is read from a screen only when PaletteFactory is already initialized.
        if (PaletteFactory.isInitialized()) PaletteFactory.INSTANCE.loadFromScreen(screen);
        return screen;
    }

    /**
     * Reads one responsive layout of a screen. min-width defaults to 0, and sections keep their
     * JSON order.
     */
    private static void parseScreenLayout(JSONObject json, Screen screen) {
        ScreenLayout screenLayout = new ScreenLayout();
        screenLayout.screen = screen;
        screenLayout.layoutId = json.optString("layout-id");
        screenLayout.minWidth = json.optInt("min-width");

        JSONArray sections = json.optJSONArray("sections");
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject sectionJson = sections.optJSONObject(i);
                if (sectionJson != null) {
                    parseSection(sectionJson, screenLayout);
                }
            }
        }
        screen.screenLayouts.add(screenLayout);
    }

    private static void parseSection(JSONObject sectionJson, ScreenLayout screenLayout) {
        Section section = new Section();
        section.screenLayout = screenLayout;
        section.name = sectionJson.optString("name");

        JSONArray fields = sectionJson.optJSONArray("fields");
        if (fields != null) {
            try {
                // When conversion fails, section.fields keeps its default, and the section is
                // still added.
                section.fields = JsonConverter.toList(fields);
            } catch (JSONException e) {}
        }
        screenLayout.sections.add(section);
    }

    /* Recurse into all asset directories to find screen files */
    private static void listAssetScreens(Context context, String path, ArrayList<String> outFiles) throws IOException
    {
        AssetManager assetManager = context.getAssets();
        String[] contents = assetManager.list(path);
        for (int i = 0; i < contents.length; i++) {
            String name = contents[i];
            if (name.endsWith(".json")) {
                outFiles.add(path + "/" + name);
            } else {
                listAssetScreens(context, path + "/" + name, outFiles);
            }
        }
    }
}
