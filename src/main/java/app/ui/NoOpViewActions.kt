/*
 * Provides title, subtitle and footer actions that accept a screen and an action index and do
 * nothing.
 */
package app.ui

import app.screens2.BaseScreen

object NoOpViewActions {
    @JvmStatic
    fun addTitleView(vc: BaseScreen, actionIndex: Int) {
        // NO-OP
    }

    @JvmStatic
    fun addSubtitleView(vc: BaseScreen, actionIndex: Int) {
        // NO-OP
    }

    @JvmStatic
    fun addFooterView(vc: BaseScreen, actionIndex: Int) {
        // NO-OP
    }
}
