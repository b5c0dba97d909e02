/*
 * A plain holder for one pharmacy's details: store name, address forms, contact numbers, vendor
 * codes, distance, flags and coordinates. An optional map Marker is also kept. Nothing here parses
 * rawData, so other code fills these fields.
 */
package com.gardafen.members.sdk.data;

import android.text.SpannableStringBuilder;

import org.json.JSONObject;

import com.google.android.gms.maps.model.Marker;

public final class Pharmacy {
    public JSONObject rawData;
    public Marker marker;

    /**
     * The strings start empty rather than null, so readers can use them without null checks until
     * they are overwritten.
     */
    public String storeName = "";
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String addressStringRaw = "";
    public String addressForAccessibilityString = "";
    public SpannableStringBuilder addressString = new SpannableStringBuilder();
    public String city = "";
    public String state = "";
    public String stateName = "";
    public String zip = "";
    public String primaryPhone = "";
    public String formattedPhoneNumber = "";
    public String formattedFaxNumber = "";
    public String erxVendorId = "";
    public String erxVendorCode = "";

    public String pharmacy_id = "";
    public String distance = "";

    public boolean is24hr;
    public String is24hrLabel = "";
    public boolean isMailOrder;
    public String isBranded = "";
    /**
     * The coordinates start at -1 until assigned.
     */
    public double lat = -1;
    public double lng = -1;
}
