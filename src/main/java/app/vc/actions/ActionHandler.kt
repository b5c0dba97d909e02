/*
 * A single-method action that callers run without arguments.
 */
package app.vc.actions

fun interface ActionHandler {
    fun handle()
}
