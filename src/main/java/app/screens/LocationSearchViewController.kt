/*
 * A BaseScreen that only adds an enum with a single NO_SELECTION value.
 */
package app.screens

import app.screens2.BaseScreen

open class LocationSearchViewController : BaseScreen() {
    enum class SelectionType { NO_SELECTION }
}
