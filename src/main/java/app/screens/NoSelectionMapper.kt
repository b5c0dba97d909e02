/*
 * Maps any string to NO_SELECTION and ignores the input.
 */
package app.screens

import app.screens.LocationSearchViewController.SelectionType
import app.screens.LocationSearchViewController.SelectionType.NO_SELECTION

object NoSelectionMapper : (String) -> SelectionType {
    override fun invoke(it: String): SelectionType {
        return NO_SELECTION
    }

}
