/*
 * Builds a dynamic proxy implementing Consumer, loaded through the given class loader, and
 * registers it with the extension object's add method by name. The returned registration removes
 * that same proxy when disposed, so it must be kept by the caller to unsubscribe.
 */
package app.window.core

import android.app.Activity
import java.lang.reflect.Proxy
import kotlin.reflect.KClass
import kotlin.reflect.cast

/** Registers a Kotlin callback where an extension takes a java.util.function.Consumer, by reflection. */
class ConsumerAdapter(private val loader: ClassLoader) {

    fun interface ListenerRegistration {
        fun dispose()
    }

    fun <T : Any> createRegistration(
        obj: Any,
        clazz: KClass<T>,
        addMethodName: String,
        removeMethodName: String,
        activity: Activity,
        consumer: (T) -> Unit
    ): ListenerRegistration {
        // The interface comes from the supplied loader so the proxy matches the Consumer type the
        // extension's methods declare.
        val consumerClass = loader.loadClass("java.util.function.Consumer")
        val proxy = Proxy.newProxyInstance(loader, arrayOf(consumerClass)) { self, method, args ->
            when {
                // The cast throws if the extension passes a value that is not T.
                method.name == "accept" && args?.size == 1 -> consumer(clazz.cast(args[0]))
                // Identity equality and hashing let the remove call match the exact proxy that was
                // added.
                method.name == "equals" -> return@newProxyInstance self === args?.get(0)
                method.name == "hashCode" -> return@newProxyInstance System.identityHashCode(self)
                method.name == "toString" -> return@newProxyInstance "ConsumerAdapter(${clazz.simpleName})"
            }
            // Null is the result for accept, which returns void, and for any other method.
            null
        }
        obj.javaClass.getMethod(addMethodName, Activity::class.java, consumerClass).invoke(obj, activity, proxy)
        val remove = obj.javaClass.getMethod(removeMethodName, consumerClass)
        return ListenerRegistration { remove.invoke(obj, proxy) }
    }
}
