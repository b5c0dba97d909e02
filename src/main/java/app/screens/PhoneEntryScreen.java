/*
 * Handles a phone-entry form that sends its number as a separate area code and local number, then
 * reports the response to a JsonCallback delegate and pops the screen.
 */
package app.screens;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;

import app.screens2.BaseScreen;
import app.ui.JsonCallback;
import app.ui.SdkUtils;

public final class PhoneEntryScreen extends BaseScreen
{
    @Override
    public void onUrlResponse(UrlResponse r)
    {
        super.onUrlResponse(r);
        if(r.hasErrors()) return;

        if(screen.delegate != null && screen.delegate instanceof JsonCallback)
        {
            ((JsonCallback)screen.delegate).onJsonReceived(r.responseJSON);
        }

        // The pop runs 100 ms later on the main handler, after the delegate callback has already
        // returned.
        activity.getMainHandler().postDelayed(new Runnable(){
            @Override
            public void run(){

                activity.rootController.popScreen(true, false, null);
            }
        }, 100);
    }

    @Override
    public RequestParams createRequestParams()
    {
        RequestParams rp = super.createRequestParams();

        Object obj = rp.params.get("phone_faxes.0.phone_number");
        if(obj != null && obj instanceof String)
        {
            String phone_number = SdkUtils.stripPhoneFormatting(obj.toString());
            String area_code = "";

            // If the stripped value is 5551234567, area_code becomes 555 and phone_number becomes
            // 1234567. A value of three characters or fewer is sent unchanged, with an empty
            // area_code.
            if(phone_number.length() > 3)
            {
                area_code = phone_number.substring(0, 3);
                phone_number = phone_number.substring(3);
            }

            rp.params.put("phone_faxes.0.area_code", area_code);
            rp.params.put("phone_faxes.0.phone_number", phone_number);
        }

        return rp;
    }
}
