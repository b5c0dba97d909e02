/*
 * Defines the ActiveAndroid model for the campaigns table. It stores a name, two timestamps, a
 * radius and a byte blob in dbData. The geofences and notifications lists and the data map have no
 * @Column, so they live only in memory.
 */
package com.gardafen.members.sdk.data.geofencing;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "campaigns")
public final class GeoCampaign extends Model {

    // data
    @Column(name = "name")
    public String name = "";
    @Column(name = "last_fetched")
    public long lastFetchedDate;
    @Column(name = "updated")
    public long updatedDate;
    @Column(name = "data")
    public byte[] dbData;
    @Column(name = "radius")
    public double radius;
    private HashMap<String, Object> data = new HashMap<>();
    // related data
    public List<TDGeofence> geofences = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();

    /**
     * Reads the stored TDGeofence rows whose campaign column points to this campaign. The query
     * runs on each call, separate from the in-memory geofences list.
     */
    public List<TDGeofence> dbGeofences() {
        return getMany(TDGeofence.class, "campaign");
    }

    /**
     * Same lookup as dbGeofences, for Notification rows linked by their campaign column.
     */
    public List<Notification> dbNotifications() {
        return getMany(Notification.class, "campaign");
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

}
