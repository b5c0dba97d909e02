/*
 * A screen with no behaviour beyond SearchMedicationViewController, only a separate type.
 */
package app.login;

import app.screens.SearchMedicationViewController;

public class EmployerSearchViewController extends SearchMedicationViewController {
}
