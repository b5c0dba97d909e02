package app.screens2;

import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;

class ActionLauncher implements Runnable {

    /** Screen to launch the action in */
    final BaseScreen screen;
    /** Action to launch */
    final Action action;
    /** Whether or not a HUD should be shown */
    final boolean showHud;
    /** Field to launch the action from */
    final Field field;

    ActionLauncher(BaseScreen screen, Action action, boolean showHud, Field field)
    {
        this.screen = screen;
        this.action = action;
        this.showHud = showHud;
        this.field = field;
    }

    @Override
    public void run()
    {
        // Posted to the UI handler so the action always runs on the UI thread, whatever thread
        // calls run.
        screen.activity.getMainHandler().post(new ActionRunner(this));
    }
}
