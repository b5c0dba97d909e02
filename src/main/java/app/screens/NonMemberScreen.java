package app.screens;

import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;

import java.util.HashMap;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;

import org.json.JSONObject;

public final class NonMemberScreen extends BaseScreen
{
    @Override
    public void onUrlResponse(UrlResponse r)
    {
        super.onUrlResponse(r);
        if(r.hasErrors()) return;

        // After a submission without errors, screens are removed with a null name; what that
        // targets is decided by the navigator.
        activity.rootController.popScreen(true, false, null);
    }

    @Override
    public void onScreenSet(Screen screen)
    {
        JSONObject data = null;

        // grab the selected data object pushed in from the previous screen
        Object obj = screen.data.get("screen_data");
        if(obj != null && obj instanceof JSONObject)
        {
            data = ((JSONObject) obj).optJSONObject("selectedData");
        }

        if(data != null)
        {
            // Maps the selectedData keys onto the form; the phone field is filled from home_phone.
            for(Field field : screen.fields)
            {
                // first name
                if (field.name.equals("first_nm"))
                {
                    field.text = data.optString("first_nm");
                }

                // last name
                if (field.name.equals("last_nm"))
                {
                    field.text = data.optString("last_nm");
                }

                // phone number
                if (field.name.equals("phone_number"))
                {
                    field.text = data.optString("home_phone");
                }
            }

            // add the non member id to the data - this is not shown on the UI
            if(data.has("non_member_id"))
            {
                // non_member_id goes through as a hidden param so the submit carries it without
                // showing it on the form.
                HashMap<String, Object> data2 = new HashMap<>();
                data2.put("non_member_id", data.optString("non_member_id"));
                addHiddenParams(data2);
            }
        }

        super.onScreenSet(screen);
    }

    @Override
    public RequestParams createRequestParams()
    {
        RequestParams params = super.createRequestParams();

        Object obj = params.params.get("phone_number");
        if(obj != null && obj instanceof String)
        {
            String rawPhone = SdkUtils.stripPhoneFormatting((String)obj);

            // Only numbers with 10 or more digits are split into area code and rest; shorter input
            // is sent unchanged with no area_code.
            if(rawPhone.length() >= 10)
            {
                String area_code = rawPhone.substring(0, 3);
                rawPhone = rawPhone.substring(3);

                params.params.put("area_code", area_code);
                params.params.put("phone_number", rawPhone);
            }
        }

        return params;
    }
}
