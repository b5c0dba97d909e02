/*
 * Hides the modal of the screen stack's parent controller, doing nothing without a parent.
 */
package app.vc.actions

import app.viewcontroller.VcDataProvider

class BackActionHandler(private val vcDataProvider: VcDataProvider) : ActionHandler {
    override fun handle() {
        vcDataProvider.getScreenStackController().parentController?.hideModal()
    }
}
