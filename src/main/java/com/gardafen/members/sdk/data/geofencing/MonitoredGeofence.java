/*
 * Stores one geofence request id per row in the monitored_geofences table. The empty constructor
 * lets ActiveAndroid build the rows it loads.
 */
package com.gardafen.members.sdk.data.geofencing;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "monitored_geofences")
public final class MonitoredGeofence extends Model {

    // data
    @Column(name = "request_id")
    public String requestId;

    public MonitoredGeofence() {
    }

    public MonitoredGeofence(String requestId) {
        this.requestId = requestId;
    }

}
