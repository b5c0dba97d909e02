/*
 * Returns the application package name reported by a Context.
 */
package app.ui

import android.content.Context

object PackageNames {
    @JvmStatic fun getPackageName(context: Context): String = context.packageName
}
