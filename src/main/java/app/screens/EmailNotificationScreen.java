/*
 * Builds the request parameters for a form with up to two email-notification fields, one for the
 * main person and one for the first additional participant, choosing what to send by which of the
 * two keys valdaLor holds.
 */
package app.screens;

import android.view.View;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.views.FormFieldView;

public final class EmailNotificationScreen extends BaseScreen {
    @Override
    public RequestParams createRequestParams() {
        View notificationView1;
        RequestParams params = super.createRequestParams();
        // Neither key present: email_notification is sent as 0 and no email is added.
        if (!valdaLor.containsKey("email_notification") && !valdaLor.containsKey("additional_participants.0.email_notification")) {
            params.params.put("email_notification", "0");
        } else if (!valdaLor.containsKey("email_notification") && valdaLor.containsKey("additional_participants.0.email_notification")) {
            params.params.put("email_notification", "0");
            View notificationView12 = (View) valdaLor.get("additional_participants.0.email_notification");
            if (notificationView12 != null && (notificationView12 instanceof FormFieldView)) {
                params.params.put("email", ((FormFieldView) notificationView12).getText());
            }
        } else if (valdaLor.containsKey("email_notification") && !valdaLor.containsKey("additional_participants.0.email_notification") && (notificationView1 = (View) valdaLor.get("email_notification")) != null && (notificationView1 instanceof FormFieldView)) {
            params.params.put("email", ((FormFieldView) notificationView1).getText());
        } else {
            View notificationView13 = (View) valdaLor.get("email_notification");
            View notificationView2 = (View) valdaLor.get("additional_participants.0.email_notification");
            if (!(notificationView13 == null || !(notificationView13 instanceof FormFieldView) || notificationView2 == null || !(notificationView2 instanceof FormFieldView))) {
                params.params.put("email", ((FormFieldView) notificationView13).getText() + " & " + ((FormFieldView) notificationView2).getText());
            }
        }
        return params;
    }
}
