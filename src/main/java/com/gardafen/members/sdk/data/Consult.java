/*
 * Holds one consult; only methodRaw, statusRaw and consultId are columns of the consults table,
 * while hasExcuse, rawData, diagnosis and the display strings are in-memory fields that are not
 * stored.
 */
package com.gardafen.members.sdk.data;

import android.text.SpannableStringBuilder;

import com.activeandroid.Model;

import org.json.JSONObject;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "consults")
public final class Consult extends Model {
    public boolean hasExcuse;
    @Column(name = "methodRaw")
    public int methodRaw;
    @Column(name = "statusRaw")
    public int statusRaw;
    public JSONObject rawData = null;
    @Column(name = "consultId")
    public String consultId = "";
    public SpannableStringBuilder diagnosis = new SpannableStringBuilder();
    public String rxPrescribed = "";
    public String patientName = "";
    public String doctorsName = "";
    public String doctorsSpecialty = "";
    public String specialtyName = "";
    public String formattedDate = "";
}
