/*
 * Base activity that holds the shared UI plumbing: the root screen stack, the side menu, keyboard
 * control, a main-thread handler and a single tracked dialog. Every dialog shown or created here
 * first closes the previous one and becomes the tracked dialog, so dismissDialog always closes
 * whatever is current. Buttons built from fields close the dialog before running the field's click
 * listener. Dismiss listeners run only when a dismissal asks to notify.
 */
package com.gardafen.members.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.screens.ScreenFactory;
import app.screens.VideoVisitScreen2;
import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;
import app.ui.PermissionResultListener;
import app.ui.SideMenuController;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDDialog;
import com.gardafen.members.sdk.ui.DialogDismissListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends AppCompatActivity {

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * One factory per activity, which builds screens from a controller name.
     */
    public final ScreenFactory screenFactory = new ScreenFactory();
    /**
     * Null until the subclass sets it in onCreate, which is why the methods here that read it
     * check for null first.
     */
    public ScreenStackController rootController;
    public SideMenuController sideMenu;
    public VideoVisitScreen2 videoScreen;
    public TextView titleView;
    public boolean keyboardVisible;
    public boolean contextMenuOpen;
    public boolean isFieldFocused;
    public boolean isInputActive;
    public boolean alwaysHideKeyboard;
    public boolean attachmentDialogShowing;
    private PermissionResultListener permissionResultListener;
    public View focusView;
    public String currentAlertTitle;
    /**
     * Bound to the main looper, so posts from background threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one tracked dialog: replaced on every show or create, and cleared on every dismiss.
     */
    private Dialog dialog;
    private DialogDismissListener dismissListener;

    /** The activity's content view. */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    public void onContextMenuOpened() {
        contextMenuOpen = true;
    }

    /** A text field took focus: the soft keyboard is wanted unless the field keeps it hidden. */
    public void onInputActivated() {
        isInputActive = true;
        updateKeyboardVisibility();
    }

    /** Shows or hides the soft keyboard for the focused view as alwaysHideKeyboard says. */
    public void updateKeyboardVisibility() {
        // With no focused view there is no window to show or hide the keyboard for.
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (alwaysHideKeyboard) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // SHOW_IMPLICIT asks for the keyboard without forcing it on screen.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private boolean refreshingValidation;

    /** The shown form checks its fields again, so cleared errors leave its state (once: the check itself clears errors). */
    public void refreshValidationState() {
        BaseScreen top = rootController == null ? null : rootController.getTopScreen();
        if (top != null && !refreshingValidation) {
            // The finally block resets the guard even if validation throws, so later refreshes
            // still run.
            refreshingValidation = true;
            try {
                top.validateField(null);
            } finally {
                refreshingValidation = false;
            }
        }
    }

    public void onFieldErrorCleared() {
        refreshValidationState();
    }

    public void setPermissionResultListener(PermissionResultListener listener) {
        permissionResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first, then the single listener, if one is set.
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Shows a screen's named dialog: the fields with an action as buttons that run it on that screen, the others as its text. */
    public void showDialog(BaseScreen screen, TDDialog tdDialog) {
        List<Field> buttons = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        for (Field field : tdDialog.getFields()) {
            // A field with an action becomes a button whose click runs that action on the given
            // screen. A field with a non-empty title and no action joins the message. For example,
            // titles A and B give "A", a newline, then "B".
            if (field.action != null) {
                field.clickActionListener = f -> screen.performAction(f.action, f);
                buttons.add(field);
            } else if (field.title != null && !field.title.isEmpty()) {
                message.append(message.length() > 0 ? "\n" : "").append(field.title);
            }
        }
        // No title, no cancel button, cancellable, and no dismiss listener.
        showDialog(null, null, message.toString(), null, buttons, true, null);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public int getDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public String getScreenLevel() {
        // The stack depth as text, for example "3". The result is empty before the stack exists.
        return rootController == null ? "" : String.valueOf(rootController.getStackSize());
    }

    public String getCurrentScreenName() {
        BaseScreen top = rootController == null ? null : rootController.getTopScreen();
        return top == null || top.screen == null ? null : top.screen.name;
    }

    public void dismissKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Focus is cleared after hiding, using the focused view's window token.
            view.clearFocus();
        }
    }

    /** A web view modal covers the screen: the keyboard and any dialog go first. */
    public void prepareWebViewModal() {
        dismissKeyboard();
        // Closes without notifying, so the dialog's dismiss listener does not run.
        dismissDialog(false);
    }

    /**
     * Shows a dialog with a title, subtitle and message, one button per field (its title, and its
     * click listener), and a cancel button when cancelTitle is given.
     */
    public void showDialog(String title, String subtitle, String message, String cancelTitle, List buttons,
            boolean cancelable, DialogDismissListener onDismiss) {
        showDialog(title, subtitle, message, cancelTitle, null, buttons, cancelable, onDismiss);
    }

    /** The same, with an image (a URL) above the text. */
    public void showDialog(String title, String subtitle, String message, String cancelTitle, String image, List buttons,
            boolean cancelable, DialogDismissListener onDismiss) {
        // Closes any previous dialog without notifying its listener, so only the new one is
        // tracked.
        dismissDialog(false);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if (image != null && !image.isEmpty()) {
            ImageView imageView = new ImageView(this);
            // Glide loads the image URL into the view asynchronously, so the dialog can appear
            // before the image does.
            Glide.with(this).load(image).into(imageView);
            content.addView(imageView);
        }
        // The subtitle and the message each add a text view only when they are non-null; an empty
        // string still adds one.
        if (subtitle != null) {
            TextView subtitleView = new TextView(this);
            subtitleView.setText(subtitle);
            content.addView(subtitleView);
        }
        if (message != null) {
            TextView messageView = new TextView(this);
            messageView.setText(message);
            content.addView(messageView);
        }
        if (buttons != null) {
            for (Object item : buttons) {
                // Each item is cast to Field, so anything else in the list throws
                // ClassCastException.
                Field field = (Field) item;
                Button button = new Button(this);
                button.setText(field.title);
                button.setOnClickListener(v -> {
                    // The dialog closes first, without notifying, and then the field's listener
                    // runs. A field with no listener only closes the dialog.
                    dismissDialog(false);
                    if (field.clickActionListener != null) {
                        field.clickActionListener.onClick(field);
                    }
                });
                content.addView(button);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setView(content).setCancelable(cancelable);
        if (cancelTitle != null) {
            // Cancel closes the dialog with notify set, so onDismiss runs for it.
            builder.setNegativeButton(cancelTitle, (d, which) -> dismissDialog(true));
        }
        // The title and the listener are stored at the same time as the dialog, so both belong to
        // the dialog that is now current.
        currentAlertTitle = title;
        dismissListener = onDismiss;
        dialog = builder.show();
    }

    /** The yes/no dialog (title, message, choices, cancel and save). */
    public Dialog createDialog() {
        return createLayoutDialog(R.layout.dialog_yes_no);
    }

    /** A dialog of options (title, a radio group, a done button). */
    public Dialog createOptionsDialog() {
        return createLayoutDialog(R.layout.dialog_options);
    }

    /** A dialog to choose a kind (title, a radio group, a note, cancel). */
    public Dialog createChoiceDialog() {
        return createLayoutDialog(R.layout.dialog_choice);
    }

    /** The dialog to choose an attachment (title, message, options, a link and cancel). */
    public Dialog getAttachmentDialog() {
        return createLayoutDialog(R.layout.dialog_attachment);
    }

    public void dismissAttachmentDialog() {
        attachmentDialogShowing = false;
        dismissDialog(false);
    }

    /** A dialog of the layout that becomes the shown dialog, so dismissDialog closes it. */
    private Dialog createLayoutDialog(int layout) {
        // Follows the same rule as showDialog: the previous dialog closes unnotified and this one
        // becomes current. The caller still has to show it.
        dismissDialog(false);
        Dialog created = new Dialog(this);
        created.setContentView(layout);
        dialog = created;
        return created;
    }

    public boolean isAlertShowing() {
        // True only while a tracked dialog exists and is on screen.
        return dialog != null && dialog.isShowing();
    }

    /** Closes the shown dialog, then goes on. */
    public void dismissDialog(boolean notify, CompletionListener then) {
        // The continuation runs even when no dialog was open.
        dismissDialog(notify);
        if (then != null) {
            then.onComplete();
        }
    }

    public void dismissDialog() {
        // The no-argument form notifies the dismiss listener.
        dismissDialog(true);
    }

    /** Closes the shown dialog; notify tells its dismiss listener. */
    public void dismissDialog(boolean notify) {
        // The fields are cleared before dismiss and before the listener runs, so a listener that
        // shows a new dialog keeps it as the current one.
        Dialog shown = dialog;
        DialogDismissListener listener = dismissListener;
        dialog = null;
        dismissListener = null;
        currentAlertTitle = null;
        if (shown != null) {
            shown.dismiss();
            if (notify && listener != null) {
                listener.onDismiss();
            }
        }
    }

    public void showError(String message) {
        // An OK cancel button that notifies on close, with no field buttons and no dismiss
        // listener.
        showDialog(null, null, message, getString(android.R.string.ok), null, true, null);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
