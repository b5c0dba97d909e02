/*
 * Background service that polls the consult-status API for the waiting room until the consult
 * ends, a time limit passes or required SDK state is missing. A worker thread, created with each
 * instance and started in onCreate, loops: it reads a delay, fetches the status, sends a local
 * "consult_status_intent" broadcast, and may post a system notification. It then sleeps and
 * repeats. The static read* helpers let the inner loop reach this instance's private settings.
 * onDestroy only clears a flag, so the loop ends at its next check.
 */
package com.gardafen.members.sdk.utils;

import common.StringIds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.SdkCore;

import app.thread.TaskExecutor;

import org.json.JSONObject;

import app.ui.SdkUtils;
import app.ui.Logger2;

public final class WaitingRoomPollingService extends Service {

    /**
     * Updated from the loop only for statuses other than Cancelled or Completed, and only when a
     * notification would be considered. It stays -1 until then.
     */
    public static int activeConsultId = -1;

    private AppPreferences pollingConfig;
    private boolean polling;
    private Thread pollingThread;

    {
        // Settings come from the preferences instance that exists when the service object is
        // built. Delays, limits and the saved status are all read from it.
        this.pollingConfig = AppPreferences.Companion.peekInstance();
        this.polling = true;
        this.pollingThread = TaskExecutor.Factory.newThread(
                new Runnable() {
                    @Override
                    public final void run() {
                        while (WaitingRoomPollingService.isPolling(WaitingRoomPollingService.this)) {
                            // The delay is re-read on every pass, so a failure backoff applied
                            // below lasts for one sleep only and does not compound.
                            long delay = WaitingRoomPollingService.readPollDelay(WaitingRoomPollingService.this);
                            if (SdkCore.lifecycle == null) {
                                WaitingRoomPollingService.this.stopSelf();
                                return;
                            }
                            Logger2.logInfo(this, "WaitingRoomPollingService polling: SdkCore.videoVisitActive: " + SdkCore.videoVisitActive);
                            // Without a request token no client can be built, so polling stops
                            // rather than retrying.
                            if (ApiClient.requestToken == null) {
                                WaitingRoomPollingService.this.stopSelf();
                                return;
                            }

                            SdkCore.apiConfig = ApiClient.getInstance(WaitingRoomPollingService.this.getApplicationContext(), ApiClient.requestToken);
                            // The saved consult id is used by default. In standalone mode a known
                            // SdkCore.lastId (not -1) overrides it.
                            String consultId = "" + WaitingRoomPollingService.readConfig(WaitingRoomPollingService.this).getConsultId();
                            if (SdkUtils.isStandaloneSdk() && SdkCore.lastId != -1) {
                                consultId = "" + SdkCore.lastId;
                            }
                            Logger2.logInfo(this, "WaitingRoomPollingService polling for consult_id: " + consultId);
                            ApiClient apiConfig = SdkCore.apiConfig;
                            if (apiConfig != null) {
                                JSONObject response = apiConfig.getConsultStatus(consultId);
                                Logger2.logInfo(this, "WaitingRoomPollingService response: " + response);
                                if (response != null) {
                                    Intent statusIntent = new Intent("consult_status_intent");
                                    String consultStatus = response.optString("consult_status");
                                    String statusText = response.optString("status_text");
                                    String messageText = response.optString("message_text");
                                    String providerTitle = response.optString("provider_title");
                                    int consultationId = response.optInt("consultation_id");
                                    Logger2.logInfo(this, "WaitingRoomPollingService consultStatus: " + consultStatus);
                                    statusIntent.putExtra("status_text", statusText);
                                    statusIntent.putExtra("consultation_id", consultationId);
                                    statusIntent.putExtra("provider_title", providerTitle);
                                    statusIntent.putExtra("member_id", response.optInt("member_id"));
                                    statusIntent.putExtra("consult_status", consultStatus);

                                    // When any of these holds, nothing is notified and no status
                                    // is saved: a video visit is active, the app is in the
                                    // foreground, the status is "Requested", or the status equals
                                    // the last saved one. The broadcast below is still sent.
                                    if (SdkCore.videoVisitActive ||
                                            SdkCore.appInForeground ||
                                            consultStatus.equalsIgnoreCase("Requested") ||
                                            consultStatus.equalsIgnoreCase(WaitingRoomPollingService.readConfig(WaitingRoomPollingService.this).getConsultStatus())) {
                                    } else {
                                        if (!consultStatus.equalsIgnoreCase("Cancelled") && !consultStatus.equalsIgnoreCase("Completed")) {
                                            WaitingRoomPollingService.activeConsultId = consultationId;
                                        }

                                        if (!SdkUtils.isStandaloneSdk()) {
                                            Logger2.logInfo(this, "WaitingRoomPollingService setting notification...");
                                            // An empty message falls back to the status text, so
                                            // the notification always has body text from the
                                            // response.
                                            if (messageText.isEmpty()) {
                                                messageText = statusText;
                                            }
                                            try {
                                                // Any failure here, such as the activity class not
                                                // loading, is swallowed. Notification id 1 means
                                                // each new status replaces the previous one.
                                                Class<?> clazz = Class.forName("com.quadaza.globalityhealth.AppMainActivity");
                                                String title = WaitingRoomPollingService.this.getString(StringIds.notificationTitle);
                                                Notification notification = SdkCore.config.buildNotification(title, messageText, WaitingRoomPollingService.this.getApplicationContext(), clazz, null, false, "NOTIFICATION_CHANNEL_ID_GENERAL");
                                                Object systemService = WaitingRoomPollingService.this.getSystemService("notification");
                                                ((NotificationManager) systemService).notify(1, notification);
                                            } catch (Exception e) {

                                            }
                                            // Saving the status after the attempt makes the check
                                            // above skip repeats of the same status on later
                                            // passes.
                                            WaitingRoomPollingService.readConfig(WaitingRoomPollingService.this).setConsultStatus(consultStatus);
                                        }
                                    }
                                    LocalBroadcastManager.getInstance(WaitingRoomPollingService.this.getApplicationContext()).sendBroadcast(statusIntent);
                                    // Stopping comes after the broadcast, so receivers still see
                                    // the terminal status.
                                    if (consultStatus.equalsIgnoreCase("Completed") || consultStatus.equalsIgnoreCase("Cancelled")) {
                                        WaitingRoomPollingService.this.stopSelf();
                                        return;
                                    }
                                } else {
                                    // A null response stretches only this sleep: a 30 s background
                                    // delay (30000 ms) with coefficient 1.5 becomes 45000 ms.
                                    delay = (long) ((float) delay * WaitingRoomPollingService.readBackoffCoefficient(WaitingRoomPollingService.this));
                                    Logger2.logInfo(this, "api call failure, polling delay: " + delay + ", coeff: " + WaitingRoomPollingService.readBackoffCoefficient(WaitingRoomPollingService.this));
                                }

                                if (SdkCore.videoVisitActive) {
                                    // While a video visit is active the start time keeps moving
                                    // forward, so the time limit counts from the last pass that
                                    // saw an active visit.
                                    WaitingRoomPollingService.readConfig(WaitingRoomPollingService.this).setWaitingRoomPollingStart(System.currentTimeMillis());
                                } else {
                                    long duration = System.currentTimeMillis() - WaitingRoomPollingService.readConfig(WaitingRoomPollingService.this).getWaitingRoomPollingStart();
                                    Logger2.logInfo(this, "WaitingRoomPollingService: polling for " + ((float) duration / 1000.0F) / 60.0F + " minutes");
                                    // The limit is the configured minutes in milliseconds: a max
                                    // of 30 gives 1,800,000 ms, and polling stops once more time
                                    // than that has passed.
                                    if (duration > WaitingRoomPollingService.readTimeLimit(WaitingRoomPollingService.this)) {
                                        Logger2.logInfo(this, "WaitingRoomPollingService stopped polling over time limit");
                                        WaitingRoomPollingService.this.stopSelf();
                                        return;
                                    }
                                }

                                try {
                                    // An interrupted sleep is ignored. The loop goes on to check
                                    // the polling flag again.
                                    Thread.sleep(delay);
                                } catch (Exception e) {

                                }
                            } else {
                                // With no API client the service stops and the loop ends.
                                WaitingRoomPollingService.this.stopSelf();
                                break;
                            }

                        }
                    }
                },
                "waitingRoomPolling"
        );
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The thread is started once per service instance. Later start requests do not start
        // another one.
        pollingThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is Service.START_STICKY, asking the system to recreate the service if its process is
        // killed.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker sees this only at the top of its loop, so one sleep and one request may still
        // finish after destruction.
        polling = false;
    }

    static boolean isPolling(WaitingRoomPollingService service) {
        return service.polling;
    }

    static AppPreferences readConfig(WaitingRoomPollingService service) {
        return service.pollingConfig;
    }

    static long readTimeLimit(WaitingRoomPollingService service) {
        return service.getTimeLimitMillis();
    }

    static long readPollDelay(WaitingRoomPollingService service) {
        return service.getPollDelayMillis();
    }

    static float readBackoffCoefficient(WaitingRoomPollingService service) {
        return service.getBackoffCoefficient();
    }

    private long getTimeLimitMillis() {
        // The configured maximum is in minutes and is converted to milliseconds.
        return pollingConfig.getPollingMaxTime() * 60000L;
    }

    private long getPollDelayMillis() {
        // The foreground delay applies whenever the app is visible or a video visit is active.
        // Otherwise the background delay applies.
        if (SdkCore.appInForeground || SdkCore.videoVisitActive) {
            return getVideoDelayMillis();
        }
        return getNormalDelayMillis();
    }

    private long getNormalDelayMillis() {
        // Delays are configured in seconds and converted to milliseconds.
        return pollingConfig.getPollingBackgroundDelay() * 1000L;
    }

    private float getBackoffCoefficient() {
        return pollingConfig.getPollingFailureCoeff();
    }

    private long getVideoDelayMillis() {
        return pollingConfig.getPollingForegroundDelay() * 1000L;
    }
}
