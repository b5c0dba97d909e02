/*
 * Holds the model-class-to-factory map that fromJsonOrNull uses to turn a JSONObject into a typed
 * model.
 */
package app.json

import com.gardafen.members.sdk.data.comm.WaitingRoomData
import com.gardafen.members.sdk.data.field.template.TemplatedList
import com.gardafen.members.sdk.data.field.template.TemplatedListPagination
import kotlin.reflect.KClass
import org.json.JSONObject

/** Registry of factories by model class. */
object FactoryRegistry {

    val factories: Map<KClass<*>, Any> = mapOf(
        TemplatedList::class to TemplatedList.Factory,
        TemplatedList.Mapping::class to TemplatedList.Mapping.Factory,
        TemplatedList.Mapping.Rule::class to TemplatedList.Mapping.Rule.Factory,
        TemplatedListPagination::class to TemplatedListPagination.Factory,
        WaitingRoomData::class to WaitingRoomData.Factory,
    )
}

/**
 * Returns null when T has no entry or its entry is not a JsonConverter; otherwise the converter's
 * fromJsonOrNull also turns parse exceptions into null.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> JSONObject.fromJsonOrNull(): T? =
    (FactoryRegistry.factories[T::class] as? JsonConverter<T>)?.fromJsonOrNull(this)
