package app.vc.actions

import app.viewcontroller.VcDataProvider

/** Closes the modal that shows the screen. */
class BackActionHandler(private val vcDataProvider: VcDataProvider) : ActionHandler {
    override fun handle() {
        vcDataProvider.getScreenStackController().parentController?.hideModal()
    }
}
