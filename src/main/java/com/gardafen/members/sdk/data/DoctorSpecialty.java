/*
 * Reads one doctor specialty from JSON with strict getters in the order taxonomy code, name, ID; a
 * missing or mistyped key stops there, e.g. no specialty_nm leaves the name null and the ID 0.
 */
package com.gardafen.members.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoctorSpecialty {
    int providerSpecialtyId;
    String providerTaxonomyCd;
    String specialtyName;

    public DoctorSpecialty(JSONObject jSONObject) {
        try {
            this.providerTaxonomyCd = jSONObject.getString("provider_taxonomy_cd");
            this.specialtyName = jSONObject.getString("specialty_nm");
            this.providerSpecialtyId = jSONObject.getInt("provider_specialty_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getProviderSpecialtyId() {
        return this.providerSpecialtyId;
    }

    public String getSpecialtyName() {
        return this.specialtyName;
    }
}
