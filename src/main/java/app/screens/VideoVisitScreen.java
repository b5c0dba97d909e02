package app.screens;

import android.view.View;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.User;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.FormTextLabelView;

import java.util.Locale;

import app.screens2.BaseScreen;
import app.ui.SdkUtils;
import app.ui.Logger2;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONObject;

/**
 * Supports changing call to action text and states based on consult date/time data.
 */
public class VideoVisitScreen extends BaseScreen
{
    private FieldView videoButton;

    public long consultId;

    public JSONObject videoAuthDetails;

    /**
     * Changes the call to action to pending state.
     */
    private void showPendingState()
    {
        if(videoButton != null)
        {
            videoButton.setEnabled(false);

            if (!screen.params.contains("TDScreenOptionHideTitle"))
            {
                videoButton.setText(SdkCore.config.localize("Pending video visit"));
            }
        }

        // change the text below the button
        Field f = Field.getFieldByName(screen.fields, "startVideoCaption");
        if(f != null && f.view != null)
        {
            // null means the visit is for the signed-in member, so the caption uses "your" in
            // place of a name.
            String name = getVisitPersonName();
            String caption;
            if(name != null)
            {
                caption = SdkCore.config.localize("You will be able to enter %s's video visit 10 minutes before it's scheduled to start.", name);
            }
            else
            {
                caption = SdkCore.config.localize("You will be able to enter your video visit 10 minutes before it's scheduled to start.");
            }

            if(f.view instanceof FormTextLabelView)
            {
                ((FormTextLabelView)f.view).setText(caption);
            }
            else if(f.view instanceof FormTextLabelTextView)
            {
                ((FormTextLabelTextView)f.view).setText(caption);
            }
        }
    }

    /**
     * Changes the call to action to join state.
     */
    private void showJoinState()
    {
        if(videoButton != null)
        {
            videoButton.setEnabled(true);
            videoButton.setText(SdkCore.config.localize("Join Waiting Room"));
        }

        // change the text below the button
        Field f = Field.getFieldByName(screen.fields, "startVideoCaption");
        if(f != null && f.view != null)
        {
            String caption;

            String name = getVisitPersonName();
            if(name != null)
            {
                // The name is lowercased here, unlike in the pending caption.
                caption = SdkCore.config.localize("%s's consult is scheduled to begin in 10 minutes.", name.toLowerCase(Locale.ENGLISH));
            }
            else
            {
                caption = SdkCore.config.localize("Your consult is scheduled to begin in 10 minutes.");
            }

            if(f.view instanceof FormTextLabelView)
            {
                ((FormTextLabelView)f.view).setText(caption);
            }
            else if(f.view instanceof FormTextLabelTextView)
            {
                ((FormTextLabelTextView)f.view).setText(caption);
            }
        }
    }

    /**
     * @return The first name of the person to whom the visit applies or null if is for the current user.
     */
    private String getVisitPersonName()
    {
        Field f = Field.getFieldByName(screen.hiddenFields, "first_name");
        String firstName = f != null ? f.text : null;
        f = Field.getFieldByName(screen.hiddenFields, "member_id");
        if(f != null)
        {
            User u = SdkCore.currentUser;
            // A name is returned only when member_id is present and differs from the current user,
            // or when no user is signed in; a null firstName also returns null.
            if(u == null || !u.getMemberID().equals(f.text) || firstName == null)
            {
                // name should be used
                return firstName;
            }
        }

        return null;
    }

    /**
     * Inspects the consult date/time to update call to action state and text.
     */
    private void updateVideoState()
    {
        Field field = Field.getFieldByName(screen.fields, "when");
        if(field == null)
        {
            return;
        }

        // grab the date object from the ui
        DateTime date;
        try
        {
            // A parse failure in either format leaves the button in its current state, pending by
            // default.
            date = SdkUtils.parsePlusRawDate(field.text);
            if(date == null)
            {
                // fall back to the amos date and the timezone field
                Field amosField = Field.getFieldByName(screen.hiddenFields, "amos_date_time");
                Field tzField = Field.getFieldByName(screen.fields, "timezone");
                if(amosField != null && tzField != null)
                {
                    date = SdkUtils.parseAmosDate(amosField.text, tzField.text);
                }
            }
        }
        catch (Exception e)
        {
            return;
        }

        if(date != null && consultId != -1)
        {
            // get minutes between the two dates
            DateTime now = new DateTime(System.currentTimeMillis());
            Minutes minutes = Minutes.minutesBetween(now, date);
            int minutesBetween = minutes.getMinutes();

            // grab the time interval from the hidden fields
            field = Field.getFieldByName(screen.hiddenFields, "enable_delay_minutes");
            // Defaults to 10 minutes; a negative value from enable_delay_minutes keeps the
            // default, while 0 allows joining only at the scheduled time.
            int delayMinutes = 10;
            if(field != null)
            {
                int interval = SdkUtils.parseIntOrDefault(field.text);
                if(interval >= 0)
                {
                    delayMinutes = interval;
                }
            }

            // Example: the visit is 25 minutes away with a 10 minute delay, so 15 > 0 and the
            // state stays pending; at 8 minutes it switches to join.
            if(minutesBetween - delayMinutes > 0)
            {
                showPendingState();
            }
            else if(minutesBetween > 0)
            {
                showJoinState();
            }
            else
            {
                // we could be many minutes or hours or days late
                // but the member should still be able to log in to the waiting room
                showJoinState();
            }
        }
        else if(date == null && consultId != -1)
        {
            // if no date is available then always show join state
            showJoinState();
        }
    }

    protected int findConsultId()
    {
        int id = -1;
        for(Field field : screen.hiddenFields)
        {
            // If consult_id appears more than once, the last one wins; text that fails to parse
            // gives whatever parseIntOrDefault returns.
            if(field.name.equals("consult_id"))
            {
                id = SdkUtils.parseIntOrDefault(field.text);
            }
        }

        return id;
    }

    protected JSONObject findVideoAuthDetails(long consultId)
    {
        videoAuthDetails = null;
        Object obj = screen.data.get("screen_data");
        if(obj != null && obj instanceof JSONObject)
        {
            JSONObject scrData = (JSONObject)obj;

            JSONObject details = scrData.optJSONObject("video_auth_details");
            if(details != null)
            {
               // video_auth_details is keyed by the consult id as a string.
               videoAuthDetails = details.optJSONObject(consultId + "");
            }
        }

        return videoAuthDetails;
    }

    //region BaseScreen overrides

    @Override
    public void onScreenSet(Screen screen)
    {
        super.onScreenSet(screen);

        Object o = valdaLor.get("start_video");
        if(o instanceof FieldView)
        {
            videoButton = (FieldView)o;
        }

        if(videoButton != null)
        {
            // Pending is the starting state; updateVideoState may switch it to join once the
            // consult id and date are known.
            showPendingState();
        }

        // -1 means no consult, which leaves the button pending and skips the video auth lookup.
        consultId = findConsultId();
        Logger2.logInfo(this, "consult_id: " + consultId);
        if(consultId != -1)
        {
            updateVideoState();

            // parse out video auth details
           videoAuthDetails = findVideoAuthDetails(consultId);
        }
    }

    //endregion // BaseScreen overrides
}
