/*
 * SearchMedicationViewController under another class name, with nothing changed.
 */
package app.screens;

public class SearchAllergyViewController extends SearchMedicationViewController {
}
