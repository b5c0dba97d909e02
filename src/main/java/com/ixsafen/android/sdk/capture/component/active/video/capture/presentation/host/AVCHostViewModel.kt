/*
 * Holds the host-level state of the flow: navigation, the permission set derived from the audio
 * flag, and the video upload. One-shot events go out through a PublishSubject, which drops
 * anything sent with no subscriber. Upload results are the exception: if no one is subscribed,
 * they are parked in a single slot and handed to the next subscriber through the deferred part of
 * events. Permission and camera events are not parked.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.host

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource
import com.ixsafen.android.sdk.capture.internal.navigation.IxsafenNavigation
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File

internal class AVCHostViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    sealed interface Event {
        data class RequestPermissions(val permissions: Array<String>) : Event
        data class CameraError(val error: Throwable) : Event
        data class VideoUploaded(val uuid: String) : Event
        data class UploadFailed(val error: Throwable) : Event
    }

    private val schedulersProvider = SchedulersProvider()
    private val eventSubject = PublishSubject.create<Event>()
    private val disposables = CompositeDisposable()
    /**
     * There is only one slot, so a second unobserved result overwrites the first.
     */
    private var pendingUploadEvent: Event? = null
    val navigation = IxsafenNavigation(schedulersProvider)
    val navigator: Navigator get() = navigation.navigator
    /**
     * defer runs takePendingUploadEvent once per subscription, so the first subscriber after a
     * park drains the slot and later ones get only live events.
     */
    val events: Observable<Event> = Observable.merge(eventSubject, Observable.defer { takePendingUploadEvent() })

    private fun emitUploadEvent(event: Event) {
        // For example, if an upload completes while the fragment is paused, there is no observer,
        // so the event is stored and then emitted when onResume subscribes.
        if (eventSubject.hasObservers()) eventSubject.onNext(event) else pendingUploadEvent = event
    }

    private fun takePendingUploadEvent(): Observable<Event> =
        pendingUploadEvent?.let { pendingUploadEvent = null; Observable.just(it) } ?: Observable.empty()

    /**
     * A missing argument defaults to audio enabled.
     */
    val audioEnabled: Boolean get() = savedStateHandle.get<Boolean>(AVCHostFragment.KEY_AUDIO_ENABLED) ?: true

    private val permissions: Array<String>
        get() = if (audioEnabled) arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) else arrayOf(Manifest.permission.CAMERA)

    fun hasPermissions(): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(getApplication(), it) == PackageManager.PERMISSION_GRANTED
    }

    fun restorePermissions() = eventSubject.onNext(Event.RequestPermissions(permissions))

    fun onCameraError(error: Throwable) = eventSubject.onNext(Event.CameraError(error))

    fun uploadVideo(videoFilePath: String, motionDataSource: MotionDataSource) {
        // The file upload runs on the io scheduler, and the result is delivered on the ui
        // scheduler, so the fragment's event handling runs on the main thread.
        disposables.add(
            Single.fromCallable { motionDataSource.uploadVideo(File(videoFilePath)) }
                .subscribeOn(schedulersProvider.io)
                .observeOn(schedulersProvider.ui)
                .subscribe({ emitUploadEvent(Event.VideoUploaded(it.uuid)) }, { emitUploadEvent(Event.UploadFailed(it)) })
        )
    }

    /**
     * Clearing cancels an in-flight upload, so no result event follows once the view model is
     * cleared.
     */
    override fun onCleared() = disposables.clear()
}
