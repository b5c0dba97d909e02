/*
 * Holds one provider's data: the source JSON plus parsed names, specialities, phone and fax
 * details, and relation IDs. String fields start empty, except phoneNumberID and faxNumberID,
 * which start null.
 */
package com.gardafen.members.sdk.data;

import android.text.SpannableStringBuilder;

import java.util.LinkedList;

import org.json.JSONObject;

public class Doctor {
    public JSONObject rawData;
    public String firstName = "";
    public String lastName = "";
    public String fullName = "";
    public String speciality = "";
    public LinkedList<DoctorSpecialty> specialities = new LinkedList<>();
    /**
     * -1 until a primary speciality is set.
     */
    public int primarySpecialityID = -1;
    public SpannableStringBuilder subLabel = new SpannableStringBuilder();
    public String formattedPhoneNumber = "";
    public String extensionPhoneNumber = "";
    public String phoneNumberID;
    public String formattedFaxNumber = "";
    public String extensionFaxNumber = "";
    public String faxNumberID;
    public int providerId;
    public int memberProviderRelationId;
    public boolean isPrimary;
}
