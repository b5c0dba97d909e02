/*
 * Drives an editable medication and allergy form: existing entries come from server-built fields,
 * and the add links open search or entry modals whose choices come back through two listener
 * objects. onScreenSet counts the existing medicine and allergy rows, takes the key prefixes from
 * their names, wires the add links and snapshots the field values. Each listener call builds a new
 * radio field and writes its hidden values into requestParams under prefix.index.key. It also
 * stores the field, and onScreenShown inserts it before the matching add link once the modal is
 * gone. handleBackPressed compares current values with the snapshot to decide whether to ask
 * before leaving.
 */
package app.screens;

import app.res.DimenIds;
import app.res.ResourceIds;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import app.form.field.FieldView;
import app.screens2.BaseScreen;
import app.ui.FieldUtilsKt;
import app.ui.SdkUtils;

import com.gardafen.members.sdk.SdkConfig;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ClickActionListener;

import form.accessibility.FormLabelAccessibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.navigation.ScreenArgs;

public final class MedicationAllergyScreen extends BaseScreen {
    /**
     * Row counts set in onScreenSet and used as the next index in new keys; with three existing
     * medications, the next one uses index 3, and the count then becomes 4.
     */
    private int medicationCount;
    private int allergyCount;
    /**
     * The entry a listener built that is still waiting to be inserted; onScreenShown clears it
     * after insertion. addLinkField records which add link it is placed before.
     */
    private Field newEntryField;
    private Field addLinkField;
    private Field addMedicineField;
    private Field addAllergyField;

    /**
     * Holds the first two dot-separated segments of an existing row name, so
     * "a.b.2.actively_taking_flg" gives "a.b". It stays empty until onScreenSet finds such a row.
     */
    private String medicationPrefix = "";
    private String allergyPrefix = "";
    /**
     * Values captured at the end of onScreenSet, keyed as in valdaLor; hasChanges compares against
     * them.
     */
    private HashMap fieldSnapshot = new HashMap();

    /**
     * Set as the delegate of the SearchMedicationModal screen; each call adds one medication row.
     */
    public interface DrugSelectListener {
        void onDrugSelected(String drugName, String drugCD, String drugTypeCD, String quantity, String frequency, String newTaking, boolean isTaking);
    }

    /**
     * Set as the delegate of both the SearchAllergyModal and AddAllergyOther screens; each call
     * adds one allergy row.
     */
    public interface AllergySelectListener {
        void onAllergySelected(String reactant, String allergyType, String allergyCD, String drugName, boolean allergy, boolean isAllergic);
    }

    private DrugSelectListener medicationListener = new DrugSelectListener() {
        @Override
        public void onDrugSelected(String drugName, String drugCD, String drugTypeCD, String quantity, String frequency, String newTaking, boolean isTaking) {
            ArrayList<String> fieldParams = new ArrayList<>();
            // TDFieldOptionIsInactive is added only when the drug is not currently taken.
            if (!isTaking) {
                fieldParams.add("TDFieldOptionIsInactive");
            }

            // The prefix doubles as a valdaLor key for the current last medication row.
            // Resetting that view lets the new entry take the TDFieldOptionIsLast marker instead.
            if (!medicationPrefix.isEmpty() && MedicationAllergyScreen.this.valdaLor.containsKey(medicationPrefix)) {
                resetFieldView(medicationPrefix);
                fieldParams.add("TDFieldOptionIsLast");
            }
            fieldParams.add("TDFieldOptionIsMedicine");

            // Keys use the next free index: prefix "a.b" with a count of 2 gives
            // "a.b.2.actively_taking_flg" for the radio and "a.b.2.drug_nm" and the like for the
            // hidden values. With no existing medication row, the prefix is empty and the keys
            // begin with ".0.".
            String prefix = medicationPrefix + "." + medicationCount + ".actively_taking_flg";
            Field medicationField = new Field();
            medicationField.params = fieldParams;
            medicationField.name = prefix;
            medicationField.title = drugName;
            medicationField.text = quantity + ", " + newTaking;
            medicationField.type = "cellWithSubtitle";

            // Two options, Y and N, with exactly one selected according to isTaking.
            FieldOption opt1 = new FieldOption();
            opt1.text = SdkCore.config.localize("Currently taking");
            opt1.name = "Y";
            opt1.value = "Y";
            opt1.selected = isTaking;
            medicationField.options.add(opt1);

            FieldOption opt2 = new FieldOption();
            opt2.text = SdkCore.config.localize("Not currently taking");
            opt2.name = "N";
            opt2.value = "N";
            opt2.selected = !isTaking;
            medicationField.options.add(opt2);

            String nameKey = medicationPrefix + "." + medicationCount + ".drug_nm";
            String qtyKey = medicationPrefix + "." + medicationCount + ".drug_quantity";
            String freqKey = medicationPrefix + "." + medicationCount + ".drug_frequency";
            String typeKey = medicationPrefix + "." + medicationCount + ".drug_type";
            String cdKey = medicationPrefix + "." + medicationCount + ".drug_cd";
            String tycdKey = medicationPrefix + "." + medicationCount + ".drug_type_cd";

            // The hidden drug values are stored in requestParams under the same index as the radio
            // field; drug_type is always "medication".
            MedicationAllergyScreen.this.requestParams.params.put(nameKey, drugName);
            MedicationAllergyScreen.this.requestParams.params.put(cdKey, drugCD);
            MedicationAllergyScreen.this.requestParams.params.put(tycdKey, drugTypeCD);
            MedicationAllergyScreen.this.requestParams.params.put(qtyKey, quantity);
            MedicationAllergyScreen.this.requestParams.params.put(freqKey, frequency);
            MedicationAllergyScreen.this.requestParams.params.put(typeKey, "medication");

            // The count is raised only after every key is built, so all keys of this entry share
            // one index. Recording the medicine add link tells onScreenShown where to place the
            // row.
            medicationCount++;
            newEntryField = medicationField;
            addLinkField = addMedicineField;
        }
    };

    private AllergySelectListener allergyListener = new AllergySelectListener() {
        @Override
        public void onAllergySelected(String reactant, String allergyType, String allergyCD, String drugName, boolean allergy, boolean isAllergic) {
            ArrayList<String> fieldParams = new ArrayList<>();
            if (!isAllergic) {
                fieldParams.add("TDFieldOptionIsInactive");
            }

            // Same last-row marker handling as for medications, using the allergy prefix.
            if (!allergyPrefix.isEmpty() && MedicationAllergyScreen.this.valdaLor.containsKey(allergyPrefix)) {
                resetFieldView(allergyPrefix);
                fieldParams.add("TDFieldOptionIsLast");
            }
            fieldParams.add("TDFieldOptionIsAllergy");

            String prefix = allergyPrefix + "." + allergyCount + ".current_allergy_flg";
            Field allergyField = new Field();
            allergyField.params = fieldParams;
            allergyField.name = prefix;
            allergyField.title = allergyType;
            allergyField.text = drugName;
            allergyField.type = "cellWithSubtitle";

            FieldOption opt1 = new FieldOption();
            opt1.text = SdkCore.config.localize("Still allergic");
            opt1.name = "Y";
            opt1.value = "Y";
            opt1.selected = isAllergic;
            allergyField.options.add(opt1);

            FieldOption opt2 = new FieldOption();
            opt2.text = SdkCore.config.localize("No longer allergic");
            opt2.name = "N";
            opt2.value = "N";
            opt2.selected = !isAllergic;
            allergyField.options.add(opt2);

            // allergy_type_cd and allergy_cd are stored only for drug allergies; food and other
            // entries get only reactant, reaction and allergy_type.
            if (allergy) {
                String typeCdKey = allergyPrefix + "." + allergyCount + ".allergy_type_cd";
                String allergyCdKey = allergyPrefix + "." + allergyCount + ".allergy_cd";
                MedicationAllergyScreen.this.requestParams.params.put(typeCdKey, "ALLERGY_REMEDY");
                MedicationAllergyScreen.this.requestParams.params.put(allergyCdKey, allergyCD);
            }

            String reactantKey = allergyPrefix + "." + allergyCount + ".reactant";
            String reactionKey = allergyPrefix + "." + allergyCount + ".reaction";
            String allergyTypeKey = allergyPrefix + "." + allergyCount + ".allergy_type";

            MedicationAllergyScreen.this.requestParams.params.put(reactantKey, reactant);
            // The reaction key holds the drugName argument, the same text shown as the row
            // subtitle. allergy_type is "Drug" or "Food" depending on the allergy flag.
            MedicationAllergyScreen.this.requestParams.params.put(reactionKey, drugName);
            MedicationAllergyScreen.this.requestParams.params.put(allergyTypeKey, allergy ? "Drug" : "Food");

            // Same ordering as for medications: the count is raised after the keys are built, and
            // the allergy add link becomes the insertion point.
            allergyCount++;
            newEntryField = allergyField;
            addLinkField = addAllergyField;
        }
    };

    /**
     * Shows a choice dialog with Drug and Food/Other radio buttons. With the voice assistant
     * enabled, picking a button only reveals the note view, and clicking the note opens the chosen
     * screen. Otherwise a button click opens it at once.
     */
    private void showAddEntryDialog() {
        Dialog dialog = activity.createChoiceDialog();
        dialog.show();

        TextView title = dialog.findViewById(ResourceIds.dialogTitle);
        title.setText(SdkCore.config.localize("Add new allergy"));
        // Marks the dialog title as a heading for accessibility services.
        ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        ((TextView) dialog.findViewById(ResourceIds.dialogCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismissDialog();
            }
        });

        RadioGroup typeGroup = dialog.findViewById(ResourceIds.dialogTypeGroup);
        RadioButton drugButton = SdkUtils.createStyledRadioButton(activity);
        drugButton.setText(SdkCore.config.localize("Drug"));
        typeGroup.addView(drugButton);

        RadioButton foodButton = SdkUtils.createStyledRadioButton(activity);
        foodButton.setText(SdkCore.config.localize("Food/Other"));
        typeGroup.addView(foodButton);

        if (SdkCore.isVoiceAssistantEnabled()) {
            TextView note = dialog.findViewById(ResourceIds.dialogNote);
            typeGroup.setOnCheckedChangeListener((group, checkedId) -> setNoteVisibility(note, group, checkedId));
            note.setOnClickListener(v -> onTypeConfirmed(drugButton, v));
        } else {
            drugButton.setOnClickListener(v -> onDrugChosen(v));
            foodButton.setOnClickListener(v -> onFoodChosen(v));
        }
    }

    private static void setNoteVisibility(TextView note, RadioGroup group, int checkedId) {
        // RadioGroup reports -1 when nothing is checked, which hides the note again.
        if (checkedId != -1) {
            note.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
        }
    }

    private void onTypeConfirmed(RadioButton drugButton, View v) {
        // Any state other than Drug being checked, including no selection, opens the other-allergy
        // screen.
        if (drugButton.isChecked()) {
            openAllergySearch();
        } else {
            openAddOtherAllergy();
        }
        activity.dismissDialog();
    }

    private void onDrugChosen(View v) {
        openAllergySearch();
    }

    private void onFoodChosen(View v) {
        openAddOtherAllergy();
    }

    /**
     * Passed as the condition supplier to the accessibility delegate of the downloadCCR label; it
     * returns TRUE on every call.
     */
    private static Boolean alwaysTrue() {
        return Boolean.TRUE;
    }

    /**
     * Copies every non-null value from the FieldView views in valdaLor into target under the same
     * key. Other views and null values are skipped, so they never count toward changes.
     */
    private void collectFieldValues(HashMap target) {
        for (String key : (Set<String>) valdaLor.keySet()) {
            View fieldView = (View) valdaLor.get(key);
            if (fieldView instanceof app.ui.FieldView) {
                app.ui.FieldView fv = (app.ui.FieldView) fieldView;
                if (fv.getFieldValue() != null) {
                    target.put(key, fv.getFieldValue());
                }
            }
        }
    }

    private void triggerMedicationSearch(View triggerView) {
        // Returns early when the modal screen cannot be loaded. The trigger view is handed to
        // setReturnFocusView before the modal opens, and medicationListener becomes the modal's
        // delegate.
        BaseScreen screen = (SearchMedicationViewController) Screen.loadScreenByName(activity, "SearchMedicationModal");
        if (screen == null) return;
        setReturnFocusView(triggerView);
        screen.screen.delegate = medicationListener;
        screenStackController.showModalScreen(screen, null);
    }

    /**
     * Only changes the icon margins when the view is a FieldView that has an image. Any other
     * view is left as it is.
     */
    private void styleAddLinkIcon(Field field) {
        // Both margins come from dimension resources and replace whatever the layout set.
        View fv = field.view;
        if (fv instanceof FieldView) {
            FieldView cell = (FieldView) fv;
            if (cell.getImage() != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cell.getImage().getLayoutParams();
                lp.leftMargin = activity.getResources().getDimensionPixelSize(DimenIds.imageLeftMargin);
                lp.topMargin = activity.getResources().getDimensionPixelSize(DimenIds.imageTopMargin);
                cell.getImage().setLayoutParams(lp);
            }
        }
    }

    private void openAllergySearch() {
        // Unlike triggerMedicationSearch, no return-focus view is set here, and the choice dialog
        // is dismissed after the modal is shown.
        BaseScreen screen = Screen.loadScreenByName(activity, "SearchAllergyModal");
        if (screen == null) return;
        screen.screen.delegate = allergyListener;
        screenStackController.showModalScreen(screen, null);
        activity.dismissDialog();
    }

    private void openAddOtherAllergy() {
        BaseScreen screen = Screen.loadScreenByName(activity, "AddAllergyOther");
        if (screen == null) return;
        screen.screen.delegate = allergyListener;
        screenStackController.showModalScreen(screen, null);
        activity.dismissDialog();
    }

    private boolean hasChanges() {
        HashMap current = new HashMap();
        collectFieldValues(current);
        // A size difference means a field gained or lost a non-null value; otherwise every key and
        // value pair must match. A snapshot of {a.b.0.x=Y} against a current {a.b.0.x=N} reports a
        // change.
        if (current.size() != fieldSnapshot.size()) {
            return true;
        }
        return !current.entrySet().equals(fieldSnapshot.entrySet());
    }

    @Override
    public void onScreenShown(ScreenArgs screenArgs, HashMap extraData) {
        super.onScreenShown(screenArgs, extraData);
        // Insert the entry picked in a search modal next to its add link
        if (newEntryField != null && addLinkField != null) {
            // Only the entry is cleared; addLinkField keeps its value, but nothing more is
            // inserted until a listener sets a new entry.
            insertFieldBefore(newEntryField, addLinkField);
            newEntryField = null;
        }
    }

    /**
     * Asks before discarding edits; only the OK button's listener pops this screen, and it shows
     * the loading state first.
     */
    public void showLeaveConfirmation() {
        ArrayList cancelBtnProps = new ArrayList();
        Field cancelBtn = new Field();
        cancelBtn.title = activity.getString(android.R.string.ok);
        cancelBtn.color = "green";
        cancelBtn.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                activity.setLoading(true);
                screenStackController.popScreen(true, false, null);
            }
        };
        cancelBtnProps.add(cancelBtn);
        activity.showDialog(
                SdkCore.config.localize("Are you sure you want to leave?"),
                null,
                SdkCore.config.localize("All your changes will be discarded if you don't save"),
                activity.getResources().getString(android.R.string.cancel),
                cancelBtnProps,
                false,
                null
        );
    }

    @Override
    public void onUrlResponse(UrlResponse response) {
        // Updates the lifecycle's copy of this screen before the base class handles the response.
        SdkCore.lifecycle.updateScreen(this.screen);
        super.onUrlResponse(response);

        // When a modal is up, the top screen inherits this callbackTarget and, if it is
        // ConsultationMembers or MyGardafen, also receives the response before the modal is
        // hidden. Without a modal, only a response whose request key ends in screens/ehr/update
        // pops this screen.
        if (activity.rootController.hasModal()) {
            BaseScreen currentScreen = activity.rootController.getTopScreen();
            if (currentScreen != null) {
                currentScreen.callbackTarget = this.callbackTarget;
                if (currentScreen.screen.name.equals("ConsultationMembers") || currentScreen.screen.name.equals("MyGardafen")) {
                    currentScreen.onUrlResponse(response);
                }
            }
            activity.rootController.hideModal();
        } else if (response.requestKey != null && response.requestKey.endsWith("screens/ehr/update")) {
            activity.rootController.popScreen(true, false, null);
        }
    }

    @Override
    public void hideProgress() {
        // Overrides the base behaviour with nothing more than clearing the activity's loading
        // state.
        activity.setLoading(false);
    }

    @Override
    public void onScreenSet(Screen screenData) {
        super.onScreenSet(screenData);

        // Scans the field views the base class created, counting the existing rows and learning
        // the key prefixes. Every matching row overwrites the prefix, so the last one visited
        // decides it.
        Iterator iterator = valdaLor.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();

            if (value instanceof app.ui.FieldView) {
                app.ui.FieldView fieldView = (app.ui.FieldView) value;
                Field field = fieldView.getField();

                if (field.params.contains("TDFieldOptionIsMedicine")) {
                    medicationCount++;

                    // Keep the first two name segments as the prefix
                    String[] parts = field.name.split("\\.");
                    // For example, "a.b.1.actively_taking_flg" splits into four parts and gives
                    // "a.b".
                    if (parts.length >= 2) {
                        medicationPrefix = parts[0] + "." + parts[1];
                    } else {
                        medicationPrefix = "medication";
                    }
                } else if (field.params.contains("TDFieldOptionIsAllergy")) {
                    allergyCount++;

                    // Keep the first two name segments as the prefix
                    String[] parts = field.name.split("\\.");
                    if (parts.length >= 2) {
                        allergyPrefix = parts[0] + "." + parts[1];
                    } else {
                        allergyPrefix = "allergy";
                    }
                }
            }
        }

        Iterator fieldsList = screenData.fields.iterator();
        while (fieldsList.hasNext()) {
            Field field = (Field) fieldsList.next();
            // Wires the add links: the medicine link opens the drug search and the allergy link
            // opens the type dialog. Each link also logs an event when config is present.
            if (field.name.equals("addMedicineLink")) {
                addMedicineField = field;

                View addMedicineFieldView = field.view;
                if (addMedicineFieldView != null && addMedicineFieldView instanceof app.ui.FieldView) {
                    field.accessibilityLabel = SdkCore.config.localize("Add new medication");
                    styleAddLinkIcon(field);

                    ((app.ui.FieldView) field.view).getField().clickActionListener = new ClickActionListener() {
                        @Override
                        public void onClick(Field item) {
                            SdkConfig config = SdkCore.config;
                            if (config != null) {
                                config.trackEvent("Add Medicine", MedicationAllergyScreen.this.screen.name, "");
                            }
                            // field.view is passed on so that triggerMedicationSearch can hand it
                            // to setReturnFocusView.
                            triggerMedicationSearch(field.view);
                        }
                    };
                }
            } else if (field.name.equals("addAllergyLink")) {
                addAllergyField = field;
                if (field.view != null) {
                    field.accessibilityLabel = SdkCore.config.localize("Add new allergy");
                    styleAddLinkIcon(field);

                    ((app.ui.FieldView) field.view).getField().clickActionListener = new ClickActionListener() {
                        @Override
                        public void onClick(Field item) {
                            SdkConfig config = SdkCore.config;
                            if (config != null) {
                                config.trackEvent("Add Allergy", MedicationAllergyScreen.this.screen.name, "");
                            }
                            showAddEntryDialog();
                        }
                    };
                }
            } else if (field.name.equals("downloadCCR") && FieldUtilsKt.getHasTitleLink(field) && field.view instanceof com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView) {
                // The delegate is attached only when the downloadCCR field has a title link and
                // its view is a FormTextLabelTextView.
                ViewCompat.setAccessibilityDelegate(field.view, new FormLabelAccessibility(
                        (com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView) field.view, field, () -> alwaysTrue()));
            }
        }
        // The snapshot is taken last, after every view is wired, so later edits are compared
        // against the values as they were loaded.
        collectFieldValues(fieldSnapshot);
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false and shows the leave dialog when values differ from the snapshot, and
        // returns true otherwise.
        if (hasChanges()) {
            showLeaveConfirmation();
            return false;
        }
        return true;
    }

}
