/*
 * Collects request parameters into one map from a screen's field views, its hidden fields, or a
 * JSON object, and can copy itself. Visible field values are added first and hidden fields last,
 * so a hidden field never replaces a key a visible field has set.
 */
package com.gardafen.members.sdk.api;

import android.view.View;

import com.gardafen.members.sdk.data.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.screens2.BaseScreen;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.FieldView;
import app.ui.JsonConverter;
import app.ui.Logger2;

public final class RequestParams {
    public String tag = "";
    public HashMap params = new HashMap();

    public void addParamsFromBaseViewController(BaseScreen baseScreen) {
        Object fieldValue;
        // Only entries whose value is a FieldView contribute. A later put for the same key
        // replaces an earlier one, except for treatment values, which accumulate in a list.
        for (Map.Entry entry : baseScreen.valdaLor.entrySet()) {
            if (entry.getValue() instanceof FieldView) {
                Field field = ((FieldView) entry.getValue()).getField();
                if (field != null) {
                    View view = field.view;
                    if (view != null && (fieldValue = ((FieldView) view).getFieldValue()) != null) {
                        // A HashMap value is merged whole, each of its keys landing directly in
                        // params.
                        if (fieldValue instanceof HashMap) {
                            this.params.putAll((HashMap) fieldValue);
                        } else if (!(fieldValue instanceof JSONObject) || !field.params.contains("TDFieldOptionIsTreatment")) {
                            // Other values go under requestKey when it is non-empty, else under
                            // name; a field with an empty requestKey and a null name adds nothing.
                            if (!field.requestKey.isEmpty()) {
                                this.params.put(field.requestKey, fieldValue);
                            } else if (field.name != null) {
                                this.params.put(field.name, fieldValue);
                                if (field.name.equals("email_address")) {
                                    // Only on the name path is an email_address value also sent as
                                    // email_address_confirmation.
                                    this.params.put("email_address_confirmation", fieldValue);
                                }
                            }
                        } else {
                            // Treatment values are collected into a list per key
                            try {
                                // Each key of a treatment field's JSON collects its values in a
                                // list, e.g. two fields giving {t: a} and {t: b} leave t mapped to
                                // the list [a, b].
                                HashMap map = JsonConverter.toMap((JSONObject) fieldValue);
                                for (String str : (Set<String>) map.keySet()) {
                                    if (this.params.containsKey(str)) {
                                        ArrayList arrayList = (ArrayList) this.params.get(str);
                                        arrayList.add((String) map.get(str));
                                        this.params.put(str, arrayList);
                                    } else {
                                        ArrayList arrayList2 = new ArrayList();
                                        arrayList2.add((String) map.get(str));
                                        this.params.put(str, arrayList2);
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure skips only this field; the others are still
                                // added.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        List<Field> list = baseScreen.screen.hiddenFields;
        if (list != null) {
            for (Field field2 : list) {
                Logger2.logInfo(this, " addParamsFromBaseViewController: adding hidden field to params: " + field2.name + " : " + field2.text);
                if (field2.name != null && !this.params.containsKey(field2.name)) {
                    this.params.put(field2.name, field2.text);
                }
            }
        }
    }

    public RequestParams copy() {
        RequestParams requestParams = new RequestParams();
        requestParams.tag = new String(this.tag);
        // The map is new but its values are shared, so a treatment list changed through the copy
        // changes here too.
        requestParams.params = new HashMap(this.params);
        return requestParams;
    }

    public void addParams(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                // toMap finishes before putAll, so a failed conversion leaves params as it was;
                // null input is ignored.
                this.params.putAll(JsonConverter.toMap(jSONObject));
            } catch (Exception unused) {
            }
        }
    }
}
