/*
 * Defines the ActiveAndroid model for a campaign notification. It holds text, type, timing limits,
 * an optional Action and a byte blob. Each row links back to its GeoCampaign through the campaign
 * column, which GeoCampaign.dbNotifications queries. The data map is not a column, so it is lost
 * when a row is reloaded.
 */
package com.gardafen.members.sdk.data.geofencing;

import com.activeandroid.Model;
import com.gardafen.members.sdk.data.Action;

import java.util.HashMap;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "notifications")
public final class Notification extends Model {

    public static final String TRIGGERED_NOTIFICATIONS = "triggered_notifications";

    // data
    @Column(name = "name")
    public String name = "";
    @Column(name = "title")
    public String title = "";
    @Column(name = "title_dynamic")
    public String titleDynamic = "";
    @Column(name = "message")
    public String message = "";
    @Column(name = "message_dynamic")
    public String messageDynamic = "";
    @Column(name = "type")
    public String type = "";
    @Column(name = "delay")
    public int delay;
    @Column(name = "data")
    public byte[] dbData;
    @Column(name = "week_limit")
    public int weekLimit;
    @Column(name = "min_repeat_delay")
    public int minimumRepeatDelay;

    @Column(name = "action")
    public Action action;

    /**
     * In-memory only: saving the row persists dbData but not this map.
     */
    private HashMap<String, Object> data = new HashMap<>();

    /**
     * Foreign key to the owning campaign, read back by GeoCampaign.dbNotifications.
     */
    @Column(name = "campaign")
    public GeoCampaign campaign;

    public Notification() {
    }

    /**
     * Sets every column except action and dbData, which stay null. The dynamic title and message
     * come last in the argument order, after the numeric delay, weekLimit and minimumRepeatDelay.
     */
    public Notification(GeoCampaign campaign, String name, String title, String message, String type, int delay, int weekLimit, int minimumRepeatDelay, String titleDynamic, String messageDynamic) {
        this.name = name;
        this.title = title;
        this.message = message;
        this.type = type;
        this.delay = delay;
        this.campaign = campaign;
        this.weekLimit = weekLimit;
        this.minimumRepeatDelay = minimumRepeatDelay;
        this.titleDynamic = titleDynamic;
        this.messageDynamic = messageDynamic;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
