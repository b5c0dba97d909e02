package app.ui;

public final class DialogHelpers {
    private DialogHelpers() {}

    /** Called when a dialog closes with no option taken. */
    public interface DismissListener {
        void onCancel();
    }
}
