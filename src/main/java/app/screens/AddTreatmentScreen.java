/*
 * Keeps a list of treatment rows on a form screen, each shown as a subtitle cell inserted below
 * the add-treatment link. buildTreatmentField turns a treatment's key/value map into a Field and
 * queues it in pendingFields together with the field it should follow. addTreatmentFields later
 * inserts that field and wires a click that opens a remove/edit dialog. Queued fields are applied
 * when the screen is shown again or, for saved values, straight away in onScreenSet.
 * treatmentCount, editingField and the empty-history placeholder are shared state that the build,
 * remove and edit paths update together.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.FormWithSubtitleView;

import app.form.field.FieldView;
import app.navigation.ScreenArgs;
import app.resources.ResourceIds;
import app.screens2.BaseScreen;
import app.ui.JsonConverter;
import app.ui.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddTreatmentScreen extends BaseScreen {
    /**
     * Initialized by onScreenReceived
     */
    private FieldView addTreatmentLink;
    /**
     * Initialized in buildTreatmentField
     */
    private HashMap pendingFields;
    /**
     * Number of treatment fields built, including one still queued in pendingFields. It goes up in
     * buildTreatmentField and down in removeTreatment, and is checked against 1 when deciding
     * whether to restore the empty-history placeholder.
     */
    private int treatmentCount = 0;

    /**
     * Field of the treatment being edited. Used to place the edited treatment
     * where the old one was.
     */
    private Field editingField;
    /**
     * Cached definition of the empty_treatment_history placeholder, saved before the placeholder
     * is removed. It is the fallback for re-inserting the placeholder when getScreen().fields has
     * no field of that name.
     */
    private Field emptyTreatmentHistoryField;
    /**
     * Treatment codes matched against the value under a treatment's data key ending in '1'. This
     * list is only read and trimmed here, and it is skipped while null.
     */
    private ArrayList selectedTreatments;
    /**
     * Set to this in onScreenSet and handed to the edit screen as its modalDelegate from inside
     * the dialog's click listener.
     */
    private AddTreatmentScreen screenDelegate;

    private void showTreatmentDialog(final FormWithSubtitleView cell) {
        // A null cell opens no dialog.
        if (cell == null)
            return;

        String name = cell.getField().title;
        // A non-empty title is pushed onto a second line of the dialog title; an empty one is left
        // as it is.
        if (!name.isEmpty())
            name = "\n" + name;

        final Dialog dlg = this.activity.createOptionsDialog();
        dlg.show();
        final TextView title = (TextView) dlg.findViewById(ResourceIds.dialog_title);
        title.setText(name);
        final TextView cancel = (TextView) dlg.findViewById(ResourceIds.dialog_cancel);
        cancel.setText(getCancelText());
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.dismissDialog();
            }
        });
        final RadioGroup buttonContainer = (RadioGroup) dlg.findViewById(ResourceIds.dialog_options);
        final RadioButton selected = SdkUtils.createStyledRadioButton(this.activity);
        selected.setText(getRemoveTreatmentText());
        selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeTreatment(cell.getField().name);

                boolean dummyTreatments = false;

                // if all treatments are removed, put back the empty history
                for (Object item : valdaLor.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    if (entry.getValue() instanceof app.ui.FieldView && ((app.ui.FieldView) entry.getValue()).getField().params.contains("TDFieldOptionIsTreatment")) {
                        dummyTreatments = true;
                        break;
                    }
                }

                // The placeholder returns only when no treatment view remains and the counter has
                // dropped below 1. It goes right after the add link, using the screen's own
                // definition first and the cached one otherwise.
                if (!dummyTreatments && treatmentCount < 1) {
                    Field ef = null;
                    for (Field f : getScreen().fields) {
                        if (f.name.equals("empty_treatment_history")) {
                            ef = f;
                            break;
                        }
                    }
                    if (ef != null) {
                        insertFieldAfter(ef, addTreatmentLink.getField());
                    }
                    else
                    {
                        if (emptyTreatmentHistoryField != null)
                            insertFieldAfter(emptyTreatmentHistoryField, addTreatmentLink.getField());
                    }
                }

                // remove the treatment from selectedTreatments
                if (selectedTreatments != null) {
                    // The code is the value under the first data key whose last character is '1',
                    // the same key buildTreatmentField reads as the title; empty keys are skipped.
                    // If the lookup throws, the JSONException is caught and the list is left
                    // unchanged.
                    try {
                        String code1key = "";
                        Iterator<String> iterator = cell.getField().action.data.keys();
                        while (iterator.hasNext() && code1key.isEmpty()) {
                            String key = iterator.next();
                            if (key.length() < 1)
                                continue;
                            if (key.charAt(key.length() - 1) == '1')
                            {
                                code1key = key;
                            }
                        }
                        String code1 = cell.getField().action.data.getString(code1key);
                        if (selectedTreatments.contains(code1))
                            selectedTreatments.remove(code1);
                    } catch (JSONException e) {
                    }
                }

                activity.dismissDialog();
            }
        });
        buttonContainer.addView(selected);

        final RadioButton notselected = SdkUtils.createStyledRadioButton(this.activity);
        notselected.setText(getEditTreatmentText());
        notselected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // editingField marks the cell to replace. buildTreatmentField reads it to place
                // the edited treatment where this one was, and it removes the old cell.
                editingField = cell.getField();
                try {
                    if (editingField != null) {
                        // pass the treatment data to the edit screen
                        HashMap treatmentData = (HashMap) JsonConverter.toJavaValue(cell.getField().action.data);
                        Screen screen = SdkCore.lifecycle.getScreenByName(addTreatmentLink.getField().action.value);
                        if (screen == null)
                            return;
                        screen.progress = -1;
                        screen.modalDelegate = screenDelegate;
                        TreatmentEditScreen treatmentEditScreen = new TreatmentEditScreen();
                        treatmentEditScreen.savedValues = treatmentData;
                        treatmentEditScreen.screen = screen;
                        screenStackController.showModalScreen(treatmentEditScreen, null);
                    }
                } catch (JSONException e) {
                }
                activity.dismissDialog();
            }
        });
        buttonContainer.addView(notselected);
    }

    /**
     * Inserts the "add" field after the "after" field; nothing happens unless both keys are
     * present and "add" is non-null. Only an inserted view that is a FormWithSubtitleView gets a
     * click listener, which opens the remove/edit dialog for that cell.
     */
    private void addTreatmentFields(HashMap pendingFields) {
        // add the new field after the given field
        if (pendingFields.containsKey("add") && pendingFields.containsKey("after")) {
            Field toadd = (Field) pendingFields.get("add");
            if (toadd != null) {
                Field afterField = (Field) pendingFields.get("after");
                insertFieldAfter(toadd, afterField);

                if (valdaLor.get(toadd.name) instanceof FormWithSubtitleView) {
                    final FormWithSubtitleView cell = (FormWithSubtitleView) valdaLor.get(toadd.name);
                    cell.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            showTreatmentDialog(cell);
                        }
                    });
                }
            }
        }
    }

    /**
     * Decrements treatmentCount before removing the field by name, so callers need not adjust the
     * count themselves.
     */
    private void removeTreatment(String treatmentName) {
        treatmentCount--;
        removeField(treatmentName);
    }

    /**
     * Called when another screen returns. Check for pendingFields and add the fields to the UI.
     */
    @Override
    public void onScreenShown(ScreenArgs response, HashMap changedFields) {
        super.onScreenShown(response, changedFields);
        // we have a pending request to add a field - add after editing
        if (pendingFields != null && !pendingFields.isEmpty()) {
            addTreatmentFields(pendingFields);
            pendingFields.clear();
            if (editingField != null) {
                editingField = null;
            }
        }
    }

    public String getCancelText() {
        return activity.getString(android.R.string.cancel);
    }

    public String getEditTreatmentText() {
        return SdkCore.config.localize("Edit Treatment");
    }

    public String getRemoveTreatmentText() {
        return SdkCore.config.localize("Remove Treatment");
    }

    /**
     * Keys are told apart only by their last character: '1' gives the title, '2' the label, '3'
     * the value and '5' the active flag; other endings are ignored, and values must be strings.
     * The field is not added here but queued in pendingFields with its anchor, and treatmentCount
     * goes up by one.
     */
    public void buildTreatmentField(HashMap fieldData) {
        SdkUtils.hideKeyboard(this.activity);

        String treatmentName = "";
        String label1 = "";
        String value1 = "";
        String value5 = "";
        Set<String> keys = fieldData.keySet();
        for (String key : keys) {
            char pos = key.charAt(key.length() - 1);
            String value = (String) fieldData.get(key);
            // get data based on the last character of the key
            switch (pos) {
                case '1':
                    treatmentName = value;
                    break;
                case '2':
                    label1 = value;
                    break;
                case '3':
                    value1 = value;
                    break;
                case '5':
                    value5 = value;
                    break;
            }
        }

        // Only the exact string YES counts as active. Anything else, including a missing '5' key,
        // marks the field TDFieldOptionIsInactive.
        boolean isSelected = value5.equals("YES");
        ArrayList<String> newParams = new ArrayList<>();
        if (!isSelected)
            newParams.add("TDFieldOptionIsInactive");

        boolean lastMedication = false;
        Field afterField = addTreatmentLink.getField();
        // If the empty-history placeholder is showing, this is the first treatment. Its definition
        // is cached for restoring, it is removed, and the new field goes right after the add link
        // with TDFieldOptionIsLast.
        if (valdaLor.containsKey("empty_treatment_history")) {
            if (emptyTreatmentHistoryField == null) {
                emptyTreatmentHistoryField = Field.getFieldByName(getScreen().fields, "empty_treatment_history");
            }

            lastMedication = true;

            removeField("empty_treatment_history");
        } else {
            // When an edited cell is replaced, the new field is anchored to the view just before
            // the old one in its LinearLayout and takes over the old field's TDFieldOptionIsLast
            // flag. The old cell is removed through removeTreatment, which offsets the increment
            // at the end.
            if (editingField != null) {
                // remove the treatment being edited and add the modified one after the field before it
                if (editingField.view != null) {
                    View view = editingField.view;
                    ViewParent parent = view.getParent();
                    if (parent == null || !(parent instanceof LinearLayout))
                        parent = null;

                    if (parent != null) {
                        ViewGroup listView = (LinearLayout) parent;
                        int field_idx = listView.indexOfChild(editingField.view) - 1;

                        // A cell that is first in its parent has no previous sibling, so it is
                        // not removed here, and the new field is placed after the add link.
                        if (field_idx >= 0) {
                            View ov = listView.getChildAt(field_idx);
                            // A previous sibling that is not an app.ui.FieldView leaves the add
                            // link as the anchor.
                            if (ov != null && ov instanceof app.ui.FieldView)
                            {
                                afterField = ((app.ui.FieldView)ov).getField();
                            }

                            lastMedication = editingField.params.contains("TDFieldOptionIsLast");

                            removeTreatment(editingField.name);
                            editingField = null;
                        }
                    }
                }
            }
        }

        if (lastMedication) {
            newParams.add("TDFieldOptionIsLast");
        }

        newParams.add("TDFieldOptionIsTreatment");

        String row2 = label1 != null && !label1.isEmpty() ? label1 : "";
        String row3 = value1 != null && !value1.isEmpty() ? value1 : "";
        if (row3 != null && !row3.isEmpty()) {
            // Label and value are joined as "label, value", with the value lowercased under
            // Locale.ENGLISH so the result does not depend on the device locale. If only one of
            // them is non-empty, it is used alone.
            row2 = !row2.isEmpty() ? row2 += ", " + row3.toLowerCase(Locale.ENGLISH) : row3;
        }

        // For {a1: Cream, a2: Twice daily, a3: Topical, a5: YES} the field gets title Cream, text
        // "Twice daily, topical", name Cream-Twice daily-Topical-YES, params
        // [TDFieldOptionIsTreatment] and option Y selected.
        String fieldName = treatmentName + "-" + label1 + "-" + value1 + "-" + value5;
        Field newField = new Field();
        newField.params = newParams;
        newField.name = fieldName;
        newField.title = treatmentName;
        newField.text = row2;
        newField.type = "cellWithSubtitle";
        Action newFieldAction = new Action();
        try {
            // The raw map is stored back as JSON on the action, where the dialog later reads it
            // for editing and for the '1'-key code. If conversion fails, data is left unassigned.
            newFieldAction.data = (JSONObject) JsonConverter.toJsonValue(fieldData);
        } catch (JSONException e) {
        }
        newField.action = newFieldAction;

        List<FieldOption> options = new ArrayList();
        String[] opcoes = new String[]{"Y", "N"};
        // Two options, Y and N, are built, and exactly one is selected to mirror the active flag.
        for (int i = 0; i < 2; i++) {
            String opcao = opcoes[i];
            boolean selected = isSelected && opcao.equals("Y") || !isSelected && opcao.equals("N");
            FieldOption option = new FieldOption();
            option.name = opcao;
            option.text = opcao;
            option.value = opcao;
            option.selected = selected;
            options.add(option);
        }
        newField.options = options;

        // A new map replaces any earlier queue, so only the most recent build is pending.
        pendingFields = new HashMap<>();
        pendingFields.put("add", newField);
        pendingFields.put("after", afterField);
        treatmentCount++;
    }

    @Override
    public void onScreenSet(Screen response) {
        screenDelegate = this;
        super.onScreenSet(response);
        // addTreatmentLink stays unset unless the view of add_treatment_link is an
        // app.form.field.FieldView. The build and dialog paths dereference it, so the screen needs
        // that field.
        Field addTreatmentField = Field.getFieldByName(response.fields, "add_treatment_link");
        if (addTreatmentField != null) {
            View target = addTreatmentField.view;
            if (target != null && target instanceof FieldView)
                addTreatmentLink = (FieldView) target;
        }

        // Values saved for this screen are replayed. Each JSONObject whose first key contains
        // _TREAT. is a stored treatment; it is rebuilt through buildTreatmentField and inserted at
        // once rather than waiting for onScreenShown. A JSONException skips that entry.
        HashMap tmeInput = (HashMap) screenStackController.savedFieldValues.get(screen.name);
        if (tmeInput != null) {
            Set<String> keys = tmeInput.keySet();
            for (String key : keys) {
                Object value = tmeInput.get(key);
                if (value instanceof JSONObject) {
                    JSONObject demo = (JSONObject) value;
                    String subkey = (String) demo.keys().next();
                    if (subkey != null && subkey.contains("_TREAT.")) {
                        try {
                            buildTreatmentField(JsonConverter.toMap(demo));
                            if (pendingFields != null && !pendingFields.isEmpty()) {
                                addTreatmentFields(pendingFields);
                                pendingFields.clear();
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }
        }

        // The screen's delegate is pointed at this screen only after restoring is finished.
        screen.delegate = this;
    }

    @Override
    public RequestParams createRequestParams() {
        // Any parameter whose name matches a field of the screen registered as DermAddTreatment is
        // removed from requestParams.params before the base implementation runs. A missing screen
        // or field list leaves the parameters as they are.
        Screen screen = SdkCore.lifecycle.getScreenByName("DermAddTreatment");
        if (screen != null && screen.fields != null) {
            for (Field f : screen.fields) {
                if (requestParams.params.containsKey(f.name))
                    requestParams.params.remove(f.name);
            }
        }

        return super.createRequestParams();
    }
}
