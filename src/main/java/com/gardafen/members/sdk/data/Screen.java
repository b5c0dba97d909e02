package com.gardafen.members.sdk.data;

import androidx.annotation.NonNull;

import app.fields.JsonUtilsKt;

import com.activeandroid.Model;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.SdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.screens2.BaseScreen;

import org.json.JSONException;
import org.json.JSONObject;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import app.ui.JsonConverter;
import app.ui.Logger2;

/**
 * The screens table comprises this data and is read from the database into memory as Screen objects
 */
@Table(name = "screens")
public final class Screen extends Model {
  /**
   * Key of the carried screen data in {@link #data}
   */
  public static final String SCREEN_DATA_KEY = "screen_data";

  /**
   * The screen option action dismiss
   */
  public static final String TDScreenOptionActionDismiss = "TDScreenOptionActionDismiss";
  /**
   * The screen option auto refresh
   */
  public static final String TDScreenOptionAutoRefresh = "TDScreenOptionAutoRefresh";
  /**
   * Option param that instructs a screen to clear saved field values
   */
  public static final String TDScreenOptionClearSavedFieldValues = "TDScreenOptionClearSavedFieldValues";
  /**
   * The screen option disable back gesture
   */
  public static final String TDScreenOptionDisableBackGesture = "TDScreenOptionDisableBackGesture";
  /**
   * The screen option dismiss dialog on transition
   */
  public static final String TDScreenOptionDismissDialogOnTransition = "TDScreenOptionDismissDialogOnTransition";
  /**
   * The screen option dispatch analytics data
   */
  public static final String TDScreenOptionDispatchAnalyticsData = "TDScreenOptionDispatchAnalyticsData";
  /**
   * The screen option don't send params
   */
  public static final String TDScreenOptionDontSendParams = "TDScreenOptionDontSendParams";
  /**
   * Boolean flag indicating whether the screen should be removed from the backstack
   */
  public static final String TDScreenOptionDropFromBackstack = "TDScreenOptionDropFromBackstack";
  /**
   * The screen option fab
   */
  public static final String TDScreenOptionFAB = "TDScreenOptionFAB";
  /**
   * The screen option force modal screen
   */
  public static final String TDScreenOptionForceModalScreen = "TDScreenOptionForceModalScreen";
  /**
   * Flag used to denote screens containing potentially sensitive data
   */
  public static final String TDScreenOptionHasSensitiveData = "TDScreenOptionHasSensitiveData";
  /**
   * The screen option hide nav bar content
   */
  public static final String TDScreenOptionHideNavBarContent = "TDScreenOptionHideNavBarContent";
  /**
   * The screen option hide progress bar
   */
  public static final String TDScreenOptionHideProgressBar = "TDScreenOptionHideProgressBar";
  /**
   * The screen option hide title
   */
  public static final String TDScreenOptionHideTitle = "TDScreenOptionHideTitle";
  /**
   * The screen option ignore screen layout
   */
  public static final String TDScreenOptionIgnoreScreenLayout = "TDScreenOptionIgnoreScreenLayout";
  /**
   * Flag indicating whether the screen should include app entry params as well
   */
  public static final String TDScreenOptionIncludeAppEntryParams = "TDScreenOptionIncludeAppEntryParams";
  /**
   * App entry screen option
   */
  public static final String TDScreenOptionIsAppEntry = "TDScreenOptionIsAppEntry";
  /**
   * The screen option is card
   */
  public static final String TDScreenOptionIsCard = "TDScreenOptionIsCard";
  /**
   * Treat this screen as the home screen
   */
  public static final String TDScreenOptionIsHome = "TDScreenOptionIsHome";
  /**
   * The screen option kinsa availability
   */
  public static final String TDScreenOptionKinsaAvailability = "TDScreenOptionKinsaAvailability";
  /**
   * The screen option nav bar divider
   */
  public static final String TDScreenOptionNavBarDivider = "TDScreenOptionNavBarDivider";
  /**
   * The screen option nav bar logo
   */
  public static final String TDScreenOptionNavBarLogo = "TDScreenOptionNavBarLogo";
  /**
   * The screen option nav bar overlay
   */
  public static final String TDScreenOptionNavBarOverlay = "TDScreenOptionNavBarOverlay";
  /**
   * The screen option nav bar type 2
   */
  public static final String TDScreenOptionNavBarType2 = "TDScreenOptionNavBarType2";
  /**
   * The screen option no bar
   */
  public static final String TDScreenOptionNoBar = "TDScreenOptionNoBar";
  /**
   * The screen option no masking
   */
  public static final String TDScreenOptionNoMasking = "TDScreenOptionNoMasking";
  /**
   * The screen option pull to refresh
   */
  public static final String TDScreenOptionPullToRefresh = "TDScreenOptionPullToRefresh";
  /**
   * The screen option flag to refresh scroll to the top
   */
  public static final String TDScreenOptionRefreshScrollToTop = "TDScreenOptionRefreshScrollToTop";
  /**
   * The screen option request review
   */
  public static final String TDScreenOptionRequestReview = "TDScreenOptionRequestReview";
  /**
   * Option param that instructs a screen to save field values
   */
  public static final String TDScreenOptionSaveFieldValues = "TDScreenOptionSaveFieldValues";
  /**
   * The screen option show default dialog
   */
  public static final String TDScreenOptionShowDefaultDialog = "TDScreenOptionShowDefaultDialog";
  /**
   * The screen option show file picker
   */
  public static final String TDScreenOptionShowFilePicker = "TDScreenOptionShowFilePicker";
  /**
   * The screen option start new flow
   */
  public static final String TDScreenOptionStartNewFlow = "TDScreenOptionStartNewFlow";
  /**
   * The screen option suppress photo options
   */
  public static final String TDScreenOptionSuppressPhotoOptions = "TDScreenOptionSuppressPhotoOptions";
  /**
   * The screen option track action
   */
  public static final String TDScreenOptionTrackAction = "TDScreenOptionTrackAction";
  /**
   * The screen option wait for refresh
   */
  public static final String TDScreenOptionWaitForRefresh = "TDScreenOptionWaitForRefresh";
  /**
   * The screen option white footer
   */
  public static final String TDScreenOptionWhiteFooter = "TDScreenOptionWhiteFooter";
  /**
   * The Name.
   */
  @Column(name = "name")
  public String name;
  /**
   * The Osc.
   */
  @Column(name = "osController")
  public String osController;
  /**
   * The Identifier.
   */
  @Column(name = "identifier")
  public String identifier;
  /**
   * The Title.
   */
  @Column(name = "title")
  @NonNull
  public String title = "";
  /**
   * The Background color.
   */
  @Column(name = "backgroundColor")
  @NonNull
  public String backgroundColor = "";
  /**
   * The Background image.
   */
  @Column(name = "backgroundImage")
  @NonNull
  public String backgroundImage = "";

  /**
   * The Bar color.
   */
  @Column(name = "barColor")
  public String barColor;
  /**
   * The Save screen.
   */
  @Column(name = "saveScreen")
  public boolean saveScreen;
  /**
   * The Progress.
   */
  @Column(name = "progress")
  public int progress;
  /**
   * The Dialogs.
   */
  public List<TDDialog> dialogs = new ArrayList<>();
  /**
   * The Screen layouts.
   */
  public List<ScreenLayout> screenLayouts = new ArrayList<>();
  /**
   * The Action.
   */
  @Column(name = "action")
  public Action action;
  /**
   * The Parent screen.
   */
  @Column(name = "parentScreen")
  public Screen parentScreen;
  /**
   * The App version.
   */
  @Column(name = "appVersion")
  public int appVersion;
  /**
   * The Data.
   */
  public HashMap<String, Object> data = new HashMap<>(); // including screenData
  /**
   * The Fields.
   */
  public List<Field> fields = new ArrayList<>();
  /**
   * The Footer fields.
   */
  public List<Field> footerFields = new ArrayList<>();
  /**
   * The Hidden fields.
   */
  public List<Field> hiddenFields = new ArrayList<>();
  /**
   * The Conditionals.
   */
  public List<Conditional> conditionals = new ArrayList<>();
  /**
   * The Params.
   */
  public ArrayList<String> params = new ArrayList<>();
  /**
   * The Db params.
   */
  @Column(name = "params")
  public String dbParams = "";

  /**
   * The Child screens.
   */
  public List<Screen> childScreens = new ArrayList<>();

  /**
   * The Delegate.
   */
  public Object delegate;
  /**
   * The Modal delegate.
   */
  public Object modalDelegate;
  /**
   * The Hash code.
   */
  @Column(name = "hashCode")
  public int hashCode;
  /**
   * The Timestamp.
   */
  @Column(name = "timestamp")
  public long timestamp;
  /**
   * The Db data.
   */
  @Column(name = "data")
  public byte[] dbData;

  /**
   * Builds a screen instance for the stored screen with this identifier, or returns null when none
   * exists. Optional request params, URL response and carried screen data are applied only when
   * non-null, so null arguments keep whatever the factory-created instance already has.
   */
  public static BaseScreen loadScreenByIdentifier(MainActivity2 activity,
                                                  String screenIdentifier,
                                                  RequestParams representingParams,
                                                  UrlResponse responseRepresentation,
                                                  JSONObject screenDataToCarry) {
    // The lookup returns the shared Screen record, not a copy, so data merged below stays on that
    // record and is seen by later loads of the same identifier.
    Screen screen = SdkCore.lifecycle.getScreenByIdentifier(screenIdentifier);
    if (screen == null) return null;
    BaseScreen screenInstance = activity.screenFactory.createScreen(screen.osController);
    if (representingParams != null) screenInstance.requestParams = representingParams;
    if (responseRepresentation != null) screenInstance.response = responseRepresentation;
    if (screenDataToCarry != null) {
      // When the screen already carries screen data, the new values are merged into the existing
      // object instead of replacing it. If the stored value is not a JSONObject, the carried data
      // is dropped silently.
      if (screen.data.containsKey(SCREEN_DATA_KEY)) {
        Object passedScreenData = screen.data.get(SCREEN_DATA_KEY);
        if (passedScreenData instanceof JSONObject) {
          JsonUtilsKt.merge((JSONObject) passedScreenData, screenDataToCarry);
        }
      } else {
        // The caller's JSONObject is stored by reference, so later changes to it by the caller
        // show up in this screen's data.
        screen.data.put(SCREEN_DATA_KEY, screenDataToCarry);
      }

      // Entries under "url_request_data" are also added to the instance's request params,
      // overwriting keys already present. This step needs requestParams to be non-null on the
      // instance, either set above or supplied by the factory.
      if (screenDataToCarry.has("url_request_data")) {
        String startDialog = String.valueOf(screenDataToCarry.opt("url_request_data"));
        Logger2.logInfo(Screen.class, " loadScreenByIdentifier, url_request_data: " + startDialog);

        try {
          // optJSONObject returns null when the value is missing or is not an object. A
          // JSONException is only logged, so the screen still loads without those params.
          HashMap hash = JsonConverter.toMap(screenDataToCarry.optJSONObject("url_request_data"));
          screenInstance.requestParams.params.putAll(hash);
        } catch (JSONException e) {
          String errorMsg = e.getMessage();
          Logger2.logError(Screen.class, " loadScreenByIdentifier, error processing url_request_data: " + errorMsg);
        }
      }
    }

    // The screen is assigned last, after all carried data has been applied to it.
    screenInstance.screen = screen;
    return screenInstance;
  }

  /**
   * Same as loadScreenByIdentifier but looks the screen up by name and applies no params, response
   * or carried data. Returns null when no screen has that name.
   */
  public static BaseScreen loadScreenByName(MainActivity2 mainActivity, String name) {
    Screen screen = SdkCore.lifecycle.getScreenByName(name);
    if (screen == null) return null;
    BaseScreen screenInstance = mainActivity.screenFactory.createScreen(screen.osController);
    screenInstance.screen = screen;
    return screenInstance;
  }

  /**
   * Db child screens list.
   *
   * @return the list
   */
  public List<Screen> dbChildScreens() {
    // Child screens are the rows whose "parentScreen" column points at this screen. These db*
    // methods query the database, while the matching list fields hold the in-memory copies.
    return getMany(Screen.class, "parentScreen");
  }

  /**
   * Db conditionals list.
   *
   * @return the list
   */
  public List<Conditional> dbConditionals() {
    return getMany(Conditional.class, "screen");
  }

  /**
   * Db dialogs list.
   *
   * @return the list
   */
  public List<TDDialog> dbDialogs() {
    return getMany(TDDialog.class, "screen");
  }

  /**
   * Db fields list.
   *
   * @return the list
   */
  public List<Field> dbFields() {
    return getMany(Field.class, "screen");
  }

  /**
   * Db footer fields list.
   *
   * @return the list
   */
  public List<Field> dbFooterFields() {
    // Footer and hidden fields live in the same Field table as body fields and are told apart only
    // by the foreign-key column used: "screen", "screenFooter" or "screenHiddenFields".
    return getMany(Field.class, "screenFooter");
  }

  /**
   * Db hidden fields list.
   *
   * @return the list
   */
  public List<Field> dbHiddenFields() {
    return getMany(Field.class, "screenHiddenFields");
  }

  /**
   * Db screen layouts list.
   *
   * @return the list
   */
  public List<ScreenLayout> dbScreenLayouts() {
    return getMany(ScreenLayout.class, "screen");
  }

  /**
   * Deep copy screen.
   *
   * @param parent the parent
   * @return the screen
   */
  public Screen deepCopy(Screen parent) {
    // The copy has no database id until it is saved, because Model state is not copied. dbParams
    // and dbData are not copied either.
    Screen newInstance = new Screen();
    newInstance.backgroundColor = this.backgroundColor;
    newInstance.backgroundImage = this.backgroundImage;
    newInstance.barColor = this.barColor;
    // This is a shallow copy of the map: values such as a carried screen-data JSONObject stay
    // shared with the original.
    newInstance.data = new HashMap<>(this.data);
    newInstance.identifier = this.identifier;
    newInstance.name = this.name;
    newInstance.osController = this.osController;
    newInstance.progress = this.progress;
    newInstance.saveScreen = this.saveScreen;
    newInstance.title = this.title;
    // special handling of action field
    newInstance.action = (this.action != null) ? this.action.deepCopy(newInstance, null) : null;

    for (Field itField : this.fields) {
      // The position of the non-null owner argument tells each copied field which list it belongs
      // to: body (2nd), footer (3rd) or hidden (4th). Swapping these arguments would attach fields
      // to the wrong list.
      newInstance.fields.add(itField.deepCopy(newInstance.fields, newInstance, null, null, null));
    }

    for (Field itFooterField : this.footerFields) {
      newInstance.footerFields.add(itFooterField.deepCopy(newInstance.footerFields, null, newInstance, null, null));
    }

    for (Field itHiddenField : hiddenFields) {
      newInstance.hiddenFields.add(itHiddenField.deepCopy(newInstance.hiddenFields, null, null, newInstance, null));
    }

    for (Conditional conditional : this.conditionals) {
      newInstance.conditionals.add(conditional.deepCopy(newInstance));
    }

    for (TDDialog dialog : this.dialogs) {
      newInstance.dialogs.add(dialog.deepCopy(newInstance));
    }

    newInstance.params = new ArrayList<>(this.params);

    for (Screen screen : this.childScreens) {
      // Child screens are copied recursively with the new instance as their parent, so a cycle in
      // childScreens would never terminate.
      newInstance.childScreens.add(screen.deepCopy(newInstance));
    }

    for (ScreenLayout screenLayout : this.screenLayouts) {
      newInstance.screenLayouts.add(screenLayout.deepCopy(newInstance));
    }

    // The parent is set from the argument rather than copied, so a top-level copy made with null
    // has no parent screen.
    newInstance.parentScreen = parent;
    newInstance.hashCode = this.hashCode;
    newInstance.appVersion = this.appVersion;
    newInstance.timestamp = this.timestamp;
    return newInstance;
  }

  /**
   * Finds a field by name among the fields, then among the footer fields.
   *
   * @param fieldName the field name
   * @return the field, or null if none matches
   */
  public Field fieldForFieldName(String fieldName) {
    // Body fields are searched before footer fields, so a name present in both resolves to the
    // body field. Returns null when neither list has a match. Every field must have a non-null
    // name, or equals throws.
    Field searchField = null;
    for (Field field : this.fields) {
      if (field.name.equals(fieldName)) {
        searchField = field;

        break;
      }
    }

    if (searchField == null) {
      for (Field fField : this.footerFields) {
        if (fField.name.equals(fieldName)) {
          searchField = fField;

          break;
        }
      }
    }

    return searchField;
  }

  @Override
  public String toString() {
    return "Screen{" +
            "name='" + name + '\'' +
            ", osController='" + osController + '\'' +
            ", title='" + title + '\'' +
            ", action=" + action +
            ", fields=" + fields +
            ", footerFields=" + footerFields +
            '}';
  }
}
