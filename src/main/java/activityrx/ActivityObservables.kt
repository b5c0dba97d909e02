/*
 * Wraps whatever source the auth provider returns for an activity in an RxJava Observable, exposed
 * as a static method for Java callers.
 */
package activityrx

import android.app.Activity
import auth.AuthProvider
import io.reactivex.rxjava3.core.Observable

abstract class ActivityObservables {
    companion object {
        @JvmStatic
        fun observeActivity(authProvider: AuthProvider, activity: Activity): Observable<Any> {
            return Observable.wrap(authProvider.provide(activity))
        }
    }
}
