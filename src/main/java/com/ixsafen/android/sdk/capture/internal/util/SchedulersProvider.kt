/*
 * Supplies RxJava schedulers. ui posts tasks to the main looper in order, io and computation are
 * the standard pools, and timer reuses computation.
 */
package com.ixsafen.android.sdk.capture.internal.util

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

open class SchedulersProvider {
    private val mainHandler = Handler(Looper.getMainLooper())
    open val ui: Scheduler = Schedulers.from { mainHandler.post(it) }
    open val io: Scheduler get() = Schedulers.io()
    open val computation: Scheduler get() = Schedulers.computation()
    open val timer: Scheduler get() = Schedulers.computation()
}
