/*
 * Bridges window-extension layout callbacks to app consumers, sharing one extension registration
 * per Context. addListener and removeListener update their maps under one lock: context to
 * listener group, callback to context, and, by extension version, group to adapter registration
 * (below 2) or to extension consumer (2 and up). The first callback for a context creates and
 * registers a group, and removing the last one unregisters it. Each group converts incoming
 * extension info and fans it out to its callbacks under its own lock.
 */
package app.window.layout

import android.app.Activity
import android.content.Context
import androidx.core.util.Consumer
import androidx.window.extensions.core.util.function.Consumer as ExtensionConsumer
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.extensions.layout.WindowLayoutInfo as ExtensionWindowLayoutInfo
import androidx.window.layout.WindowLayoutInfo
import app.window.backend.WindowLayoutProvider
import app.window.core.ConsumerAdapter
import app.window.core.ExtensionCompat
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ExtensionWindowLayoutProvider(
    private val component: WindowLayoutComponent,
    private val consumerAdapter: ConsumerAdapter
) : WindowLayoutProvider {

    private val lock = ReentrantLock()

    private val contextToListener = mutableMapOf<Context, ContextLayoutListeners>()
    private val callbackToContext = mutableMapOf<
        Consumer<WindowLayoutInfo>,
        Context
        >()

    private val listenerToRegistration =
        mutableMapOf<ContextLayoutListeners, ConsumerAdapter.ListenerRegistration>()

    private val listenerToConsumer =
        mutableMapOf<ContextLayoutListeners, ExtensionConsumer<ExtensionWindowLayoutInfo>>()

    override fun removeListener(callback: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            // An unknown or already removed callback returns here and changes nothing.
            val context = callbackToContext[callback] ?: return
            val listenerRegistration = contextToListener[context] ?: return
            listenerRegistration.removeListener(callback)
            callbackToContext.remove(callback)
            if (listenerRegistration.hasNoListeners()) {
                contextToListener.remove(context)
                // Must branch on the same version test as addListener so the handle is looked up
                // in the map it was stored in; a non-Activity group below version 2 has no entry,
                // so nothing is disposed.
                if (ExtensionCompat.extensionVersion() < 2) {
                    listenerToRegistration.remove(listenerRegistration)?.dispose()
                } else {
                    listenerToConsumer.remove(listenerRegistration)?.let { consumer ->
                        component.removeWindowLayoutInfoListener(consumer)
                    }
                }
            }
        }
    }

    override fun addListener(context: Context, executor: Executor, callback: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            val listener = contextToListener[context]
            if (listener != null) {
                // The group replays its last layout to the new callback, so a late subscriber sees
                // current state without waiting for the next change.
                listener.addListener(callback)
                callbackToContext[callback] = context
            } else {
                val newListener = ContextLayoutListeners(context)
                contextToListener[context] = newListener
                callbackToContext[callback] = context
                // The callback joins the group before registration so it receives the first update
                // the extension sends.
                newListener.addListener(callback)
                if (ExtensionCompat.extensionVersion() < 2) {
                    val adaptedCallback: (ExtensionWindowLayoutInfo) -> Unit =
                        { value -> newListener.updateLayoutInfo(value) }
                    // Only activities can be registered; other contexts get an empty layout
                    if (context !is Activity) {
                        // The group stays mapped with no registration, so later callbacks for this
                        // context get this empty layout replayed; return leaves withLock and
                        // releases the lock.
                        newListener.updateLayoutInfo(ExtensionWindowLayoutInfo(emptyList()))
                        return
                    }
                    val registration = consumerAdapter.createRegistration(
                        component,
                        ExtensionWindowLayoutInfo::class,
                        "addWindowLayoutInfoListener",
                        "removeWindowLayoutInfoListener",
                        context,
                        adaptedCallback
                    )
                    // Kept so removeListener can call dispose() on it once the group is empty.
                    listenerToRegistration[newListener] = registration
                } else {
                    val adaptedCallback = ExtensionConsumer<ExtensionWindowLayoutInfo> { info ->
                        newListener.updateLayoutInfo(info)
                    }
                    // Stored so removeListener can pass the same consumer instance to
                    // removeWindowLayoutInfoListener.
                    listenerToConsumer[newListener] = adaptedCallback
                    component.addWindowLayoutInfoListener(context, adaptedCallback)
                }
            }
        }
    }

    private class ContextLayoutListeners(private val context: Context) : Consumer<ExtensionWindowLayoutInfo> {

        private val lock = ReentrantLock()
        private val listeners = mutableSetOf<Consumer<WindowLayoutInfo>>()

        /**
         * The last converted layout, which stays null until the first update arrives.
         */
        private var layoutInfo: WindowLayoutInfo? = null

        fun updateLayoutInfo(value: ExtensionWindowLayoutInfo) {
            lock.withLock {
                val newLayoutInfo = ConnectorFactory.convert(context, value)
                layoutInfo = newLayoutInfo
                listeners.forEach { listener ->
                    listener.accept(newLayoutInfo)
                }
            }
        }

        override fun accept(value: ExtensionWindowLayoutInfo) {
            updateLayoutInfo(value)
        }

        fun addListener(listener: Consumer<WindowLayoutInfo>) {
            lock.withLock {
                // Replay and add happen under one lock, so no update can land between them and be
                // lost or delivered twice.
                layoutInfo?.let(listener::accept)
                listeners += listener
            }
        }

        /**
         * Reads without this group's lock; the provider calls it only while holding its own lock.
         */
        fun hasNoListeners(): Boolean {
            return listeners.isEmpty()
        }

        fun removeListener(listener: Consumer<WindowLayoutInfo>) {
            lock.withLock {
                listeners -= listener
            }
        }
    }
}
