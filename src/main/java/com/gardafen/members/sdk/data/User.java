package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkConfig;
import com.gardafen.members.sdk.api.ApiClient;

import java.util.List;

import org.json.JSONObject;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import app.ui.SdkUtils;

import app.thread.TaskExecutor;

/**
 * The user that is logged-in
 */
@Table(name = "users")
@Instrumented
public final class User extends Model {
  /**
   * The User id
   */
  @Column(name = "userID")
  public int userID;
  /**
   * The First name
   */
  @Column(name = "firstName")
  private String firstName;
  /**
   * The Last name
   */
  @Column(name = "lastName")
  private String lastName;
  /**
   * The Current username
   */
  @Column(name = "username")
  private String username;
  /**
   * The Member id
   */
  @Column(name = "memberID")
  private String memberID;
  /**
   * The Touch id switch
   */
  @Column(name = "hasTouchIdEnabled")
  boolean hasBiometricsEnabled;
  /**
   * The Data
   */
  @Column(name = "data")
  public String data;
  /**
   * The Tracking data
   */
  @Column(name = "trackingData")
  public String trackingData;

  /**
   * Returns null for null input. A missing "person_id" gives userID -1. The returned user always
   * becomes SdkCore.currentUser, but a newly built user is not saved here.
   */
  public static User createUserWithData(JSONObject responseData) {
    if (responseData == null) return null;

    int uID = responseData.optInt("person_id", -1);
    final User existingUser;
    // Every stored user with another userID is deleted before the lookup by userID, so an existing
    // record for this user is kept and returned by the lookup that follows.
    if (!SdkUtils.isStandaloneSdk()) {
      // Outside the standalone SDK, delete all other users before looking up this one
      List<User> allUsers = new Select().from(User.class).execute();
      if (allUsers != null) {
        for (User storedUser : allUsers) {
          if (storedUser.userID != uID) storedUser.delete();
        }
      }
      existingUser = new Select().from(User.class)
              .where("userID = ?", uID).executeSingle();
    } else {
      existingUser = null;
    }

    if (existingUser == null) {
      User user = new User();
      user.userID = uID;
      user.setFirstName(responseData.optString("first_nm"));
      user.setLastName(responseData.optString("last_nm"));
      user.setUsername(responseData.optString("user_nm"));

      // Prefers "domain_id" and falls back to "member_id". If both are absent the member ID stays
      // null.
      String domainID = responseData.optString("domain_id", null);
      if (domainID == null) domainID = responseData.optString("member_id", null);

      user.setMemberID(domainID);


      JSONObject dataObj = responseData.optJSONObject("user_data");
      String dataData = (dataObj == null) ? null : JSONObjectInstrumentation.toString(dataObj);
      user.data = dataData;

      JSONObject trackingDataObj = responseData.optJSONObject("tracking_data");
      String dataTrackingData = (trackingDataObj != null) ? JSONObjectInstrumentation.toString(trackingDataObj) : null;
      user.trackingData = dataTrackingData;
      SdkCore.currentUser = user;
      return user;
    } else {
      SdkCore.currentUser = existingUser;
      return existingUser;
    }
  }

  /**
   * Log out background tasks.
   */
  public static void logOutBackgroundTasks() {
    // The in-memory state is cleared synchronously before the background thread starts.
    SdkCore.currentUser = null;
    SdkCore.dataManager.dataInMemory = false;

    SdkCore.lifecycle.purgeOnLogout();
    // The logout request and the record and token clearing run on a separate thread. finishLogout
    // and the lines after it therefore run without waiting, and can run before the server logout
    // completes or the tokens are cleared.
    TaskExecutor.Factory.newThread(new Runnable() {
      @Override
      public void run() {
        // call out to sign the user out
        SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.DELETE, "authentication/logout", null, false);

        SdkCore.lifecycle.clearUsers();
        SdkCore.lifecycle.clearCredentials();
        SdkCore.lifecycle.clearAuthData();

        ApiClient apiClient = SdkCore.apiConfig;
        apiClient.basicAuthHeader = null;
        apiClient.accessToken = null;
        apiClient.refreshToken = null;
        apiClient.ssoAuthJson = null;
        apiClient.authDataJson = null;
        apiClient.jwtAuth = null;
      }
    }, "User_logOutBackgroundTasks").start();
    SdkCore.lifecycle.clearSsoAuth();

    AppPreferences appPreferences = AppPreferences.Companion.peekInstance();
    // A value of -1 marks the logged-in and screens data as never retrieved.
    appPreferences.setLastLoggedInRetrieval(-1L);
    appPreferences.setLastScreensLoggedInRetrieval(-1L);

    // Replaces the data manager with whatever getInstance returns. This runs after dataInMemory
    // was set to false above.
    SdkCore.dataManager = DataManager.getInstance();
    System.gc();

    SdkConfig notificationHelper = SdkCore.config;
    if (notificationHelper != null) notificationHelper.onLogout();
  }

  /**
   * Gets first name.
   *
   * @return the first name
   */
  public String getFirstName() {
    String transientFirstName = SdkCore.dataManager.firstName;
    return (transientFirstName != null) ? transientFirstName : firstName;
  }

  /**
   * Gets last name.
   *
   * @return the last name
   */
  public String getLastName() {
    String transientLastName = SdkCore.dataManager.lastName;
    return (transientLastName != null) ? transientLastName : lastName;
  }

  /**
   * Gets member id.
   *
   * @return the member id
   */
  public String getMemberID() {
    DataManager dataManager = SdkCore.dataManager;
    // Unlike the other getters, this one chooses by the dataInMemory flag rather than by null.
    // When data is in memory it can return a null memberID even though the stored value is set.
    return (dataManager.dataInMemory) ? dataManager.memberID : memberID;
  }
  /**
   * Gets username.
   *
   * @return the username
   */
  public String getUsername() {
    String transientUsername = SdkCore.dataManager.username;
    return (transientUsername != null) ? transientUsername : username;
  }
  /**
   * Sets biometrics enabled.
   *
   * @param val the val
   */
  public void setBiometricsEnabled(boolean val) {
    if (val) {
      // Enabling biometrics moves the data into the database without waiting for it to finish.
      // Disabling moves it back into memory. The flag is then saved either way.
      SdkCore.dataManager.migrateToDbAsync(null);
    } else {
      SdkCore.dataManager.migrateToMemory();
    }
    this.hasBiometricsEnabled = val;
    this.save();
  }
  // Direct values (which won't load the data manager as a delegate)

  /**
   * Gets first name direct.
   *
   * @return the first name direct
   */
  public String getFirstNameDirect() {
    return firstName;
  }
  /**
   * Gets last name direct.
   *
   * @return the last name direct
   */
  public String getLastNameDirect() {
    return lastName;
  }

  /**
   * Gets member id direct.
   *
   * @return the member id direct
   */
  public String getMemberIDDirect() {
    return memberID;
  }
  /**
   * Gets username direct.
   *
   * @return the username direct
   */
  public String getUsernameDirect() {
    return username;
  }
  /**
   * Whether biometrics are enabled.
   *
   * @return the boolean
   */
  public boolean hasBiometricsEnabled() {
    return hasBiometricsEnabled;
  }
  /**
   * Sets first name.
   *
   * @param val the val
   */
  public void setFirstName(String val) {
    this.firstName = val;
  }
  /**
   * Sets last name.
   *
   * @param val the val
   */
  public void setLastName(String val) {
    this.lastName = val;
  }
  /**
   * Sets member id.
   *
   * @param val the val
   */
  public void setMemberID(String val) {
    this.memberID = val;
  }
  /**
   * Sets username.
   *
   * @param val the val
   */
  public void setUsername(String val) {
    this.username = val;
  }
}
