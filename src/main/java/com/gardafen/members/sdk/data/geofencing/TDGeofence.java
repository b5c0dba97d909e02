/*
 * Defines the ActiveAndroid model for one circular geofence in a campaign: a centre point, a
 * radius and a linked notification name. The transitionType, delay, distMiles and data fields are
 * not columns, so callers must set them again after loading. Instances order by distMiles, so
 * sorting a list puts the nearest first.
 */
package com.gardafen.members.sdk.data.geofencing;

import androidx.annotation.NonNull;

import com.activeandroid.Model;

import java.util.HashMap;
import java.util.UUID;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "geofences")
public final class TDGeofence extends Model implements Comparable {

    // data
    @Column(name = "geofence_id")
    public String id; // unique
    @Column(name = "name")
    public String name;
    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;
    @Column(name = "radius")
    public double radius;
    @Column(name = "data")
    public byte[] dbData;
    @Column(name = "notification")
    public String notificationName;
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Not annotated, so transitionType and delay are not saved and read back as 0.
     */
    public int transitionType;
    public int delay;
    // used for ordering in compareTo
    public float distMiles;
    @Column(name = "campaign")
    public GeoCampaign campaign;

    public TDGeofence() {

    }

    /**
     * Raw Comparable: Collections.sort on these orders ascending by distMiles.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        // Equal distances compare as 0; the cast throws on a non-TDGeofence.
        return Float.compare(distMiles, ((TDGeofence) another).distMiles);
    }

    @Override
    public String toString() {
        // Gives only the coordinates, for example "40.1:-75.2"; the name and radius are left out.
        return latitude + ":" + longitude;
    }

    /**
     * targetRadiusMiles goes into radius unchanged, so geofences built here carry a radius in
     * miles.
     */
    public TDGeofence(GeoCampaign campaign, String name, double latitude, double longitude, double targetRadiusMiles) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = targetRadiusMiles;
        this.campaign = campaign;
        // Each geofence built here gets a fresh random id, so two with identical coordinates still
        // differ. The empty constructor leaves id for the library to fill from the column.
        this.id = UUID.randomUUID().toString();
    }

    public void setDataDirect(HashMap<String, Object> data) {
        this.data = data;
    }
}
