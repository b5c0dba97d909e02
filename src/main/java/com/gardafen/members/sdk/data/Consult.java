package com.gardafen.members.sdk.data;

import android.text.SpannableStringBuilder;

import com.activeandroid.Model;

import org.json.JSONObject;

import persistence.DbColumn;
import persistence.DbTable;

/**
 * Only the consult id, method and status are saved; the other fields live only in memory.
 */
@DbTable(name = "consults")
public final class Consult extends Model {
    public boolean hasExcuse;
    @DbColumn(name = "methodRaw")
    public int methodRaw;
    @DbColumn(name = "statusRaw")
    public int statusRaw;
    public JSONObject rawData = null;
    @DbColumn(name = "consultId")
    public String consultId = "";
    public SpannableStringBuilder diagnosis = new SpannableStringBuilder();
    public String rxPrescribed = "";
    public String patientName = "";
    public String doctorsName = "";
    public String doctorsSpecialty = "";
    public String specialtyName = "";
    public String formattedDate = "";
}
