/*
 * Helpers for reflective checks: runGuarded turns a missing class or method into a logged false
 * result, canLoad reports whether a loader lambda runs without class-loading errors, and the
 * Method extensions compare return types and visibility.
 */
package caltato

import android.util.Log
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

object ReflectionGuard {

    @JvmStatic
    fun runGuarded(errorMsg: String?, block: () -> Boolean): Boolean {
        var result = false
        try {
            result = block()
            if (!result && errorMsg != null) Log.e("ReflectionGuard", errorMsg)
        } catch (e: ClassNotFoundException) {
            Log.e("ReflectionGuard", "ClassNotFound: ${errorMsg ?: ""}")
        } catch (e: NoSuchMethodException) {
            Log.e("ReflectionGuard", "NoSuchMethod: ${errorMsg ?: ""}")
        }
        return result
    }

    fun canLoad(classLoader: () -> Any?): Boolean {
        return try { classLoader.invoke(); true } catch (_: ClassNotFoundException) { false } catch (_: NoClassDefFoundError) { false }
    }

    fun Method.returnsType(clazz:Class<*>):Boolean {
        // Exact match only, so a method returning a subtype does not match its supertype.
        return returnType == clazz
    }
    fun Method.returnsClassRef(clazz: KClass<*>):Boolean {
        return returnsType(clazz.java)
    }
    fun Method.isPublic():Boolean {return Modifier.isPublic(modifiers)}

}
