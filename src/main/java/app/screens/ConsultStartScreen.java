/*
 * Runs the base action handling first, then starts an on-demand consult using the id read from the
 * screen action's data.
 */
package app.screens;

import app.screens2.BaseScreen;
import app.ui.Logger2;

import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;

public final class ConsultStartScreen extends BaseScreen
{
    ///////// Instance Methods /////////

    @Override
    public void performAction(Action action, Field field)
    {
        super.performAction(action, field);

        // Attempt to load the consult and start it.
        String cid = screen.action != null && screen.action.data != null ? screen.action.data.optString("start_onDemand_consult_id") : null;
        Logger2.logInfo(this, "handleAction, cid: "+cid);
        // A missing action or data yields null and a missing key yields an empty string; either
        // way, no consult starts.
        if(cid == null || cid.isEmpty()) return;
        activity.startConsult(cid);
    }
}
