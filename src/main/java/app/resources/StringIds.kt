/*
 * Exposes the app name string resource id as a Java field.
 */
package app.resources

object StringIds {
    @JvmField val app_name = R.string.app_name
}
