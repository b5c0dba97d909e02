/*
 * Declares the callbacks a video-visit screen exposes to its form fields: messages, screen lookup,
 * actions, key and focus events, setting field values and reading the current text, on top of the
 * field action and field state handler contracts.
 */
package app.screens;

import android.view.KeyEvent;

import fieldstate.FieldActionHandler;
import fieldstate.FieldStateHandler;

import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormFieldView;

public interface VideoVisitListener extends FieldActionHandler, FieldStateHandler {
    void showMessage(String str);
    Screen getScreen();
    void onAction(Action action, Field field);
    boolean onKeyEvent(FormFieldView formFieldView, KeyEvent keyEvent);
    void onItemFocus(FormFieldView formFieldView);
    void setFieldValue(String str, Field field);
    String getCurrentText();
}
