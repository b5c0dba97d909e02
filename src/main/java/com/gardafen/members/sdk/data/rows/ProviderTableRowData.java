/*
 * Holds a provider row: location, availability, image and subtitle text, four bh flags that start
 * false, and a vpcp label and tooltip. All are set by callers after the CharSequence base
 * constructor runs.
 */
package com.gardafen.members.sdk.data.rows;

import app.screens2.BaseScreen;

import org.json.JSONObject;

public final class ProviderTableRowData extends TableRowData {
    public String locationSubtitle;
    public String availableNow;
    public String profileImage;
    public String graySubtitle;

    public boolean bhAcceptsVideo = false;
    public boolean bhIsPsychiatrist = false;
    public boolean bhCanPrescribe = false;
    public boolean bhNotAcceptingNewPatients = false;

    public String vpcpLabel;
    public String vpcpTooltip;

    public ProviderTableRowData(String nameLabel, String subLabel, JSONObject rawData, BaseScreen screen) {
        super(nameLabel, subLabel, rawData, screen);
    }
}
