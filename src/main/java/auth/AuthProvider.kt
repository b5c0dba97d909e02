/*
 * Single-method type that turns an activity into an observable source of untyped results, so a
 * lambda can implement it.
 */
package auth

import android.app.Activity
import io.reactivex.rxjava3.core.ObservableSource

fun interface AuthProvider {
    fun provide(activity: Activity): ObservableSource<Any>
}
