/*
 * Builds the descriptor for open-polymorphic values of one base class: a structure with a string
 * `type` element for the subtype name and a contextual `value` element named after the base class.
 * The descriptor is built once, on first access, and then tied to the base class with withContext.
 * Subtype lookup during encoding and decoding comes from AbstractPolymorphicSerializer.
 */
package app.serial

import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.descriptors.withContext
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

/**
 * Serializer for open polymorphic values of [baseClass].
 *
 * Its descriptor has a `type` element holding the subtype name and a contextual `value` element.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class PolymorphicSerializer<T : Any>(override val baseClass: KClass<T>) : AbstractPolymorphicSerializer<T>() {

    private var _annotations: List<Annotation> = emptyList()

    /**
     * PUBLICATION mode lets concurrent first readers each build a descriptor, but all callers then
     * see the single stored result.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildSerialDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN) {
            element("type", String.serializer().descriptor)
            element(
                "value",
                buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + baseClass.simpleName + ">", SerialKind.CONTEXTUAL)
            )
            // Annotations are read only when the descriptor is first built, so later changes to
            // _annotations do not reach it.
            annotations = _annotations
        }.withContext(baseClass)
    }

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
