/*
 * Runs one cancellable delay at a time: the wait happens on the timer scheduler and onFinished
 * runs on the UI scheduler.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util

import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

open class AvcTimer(private val schedulersProvider: SchedulersProvider) {
    private var disposable: Disposable? = null

    open fun start(delayMilliseconds: Long, onFinished: () -> Unit) {
        // Starting again cancels any pending delay, so only the latest onFinished can fire.
        cancel()
        disposable = Completable.timer(delayMilliseconds, TimeUnit.MILLISECONDS, schedulersProvider.timer)
            .observeOn(schedulersProvider.ui)
            .subscribe { onFinished() }
    }

    open fun cancel() {
        disposable?.dispose()
        disposable = null
    }
}
