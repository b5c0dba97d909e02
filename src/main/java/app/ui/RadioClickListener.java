package app.ui;

import android.view.View;
import android.widget.RadioButton;

import com.gardafen.members.sdk.MainActivity2;

/** Runs the attachment option whose radio button is checked. */
public final class RadioClickListener implements View.OnClickListener {
    private final RadioButton option1;
    private final Runnable callback1;
    private final RadioButton option2;
    private final Runnable callback2;
    private final Runnable callback3;
    private final MainActivity2 activity;

    public RadioClickListener(RadioButton option1, Runnable callback1, RadioButton option2, Runnable callback2, Runnable callback3, MainActivity2 activity) {
        this.option1 = option1;
        this.callback1 = callback1;
        this.option2 = option2;
        this.callback2 = callback2;
        this.callback3 = callback3;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AttachmentDialogs.handleOption(option1, callback1, option2, callback2, callback3, activity, view);
    }
}
