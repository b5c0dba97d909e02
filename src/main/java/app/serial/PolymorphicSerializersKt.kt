/*
 * Wraps the nullable subtype lookups of AbstractPolymorphicSerializer so that a missing
 * registration ends in an exception instead of a null strategy, once for decoding by class name
 * and once for encoding by a value's runtime class.
 */
package app.serial

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered

/**
 * Looks up the deserializer registered for the provided `className` under this serializer's base class.
 *
 * Throws if no such subtype is registered.
 */
@InternalSerializationApi
internal fun AbstractPolymorphicSerializer<*>.findPolymorphicSerializer(decoder: CompositeDecoder, className: String?): DeserializationStrategy<*> {
    // A null className takes the same throwing path as a name with no registered subtype.
    return findPolymorphicSerializerOrNull(decoder, className)
            ?: throwSubtypeNotRegistered(className, baseClass)
}

/**
 * Looks up the strategy for the runtime class of value, so the error reports that concrete class
 * against the base class.
 */
@OptIn(InternalSerializationApi::class)
internal fun <T : Any> AbstractPolymorphicSerializer<T>.findPolymorphicEncoder(encoder: Encoder, value: T): SerializationStrategy<T> {
    return findPolymorphicSerializerOrNull(encoder, value)
            ?: throwSubtypeNotRegistered(value::class, baseClass)
}
