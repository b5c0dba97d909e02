/*
 * Wraps kotlinx.serialization built-in serializers in plain factory functions and companion
 * extensions, each returning a star-projected KSerializer. Callers can get serializers for
 * unsigned and primitive types, primitive arrays, object arrays, collections, pairs and triples,
 * and can ask for a nullable form. Because the type argument is erased to *, any typed use needs a
 * cast at the call site. No function keeps state; each returns a library serializer.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.*
import kotlin.reflect.KClass

/**
 * The extension receivers only make these callable as UInt.unsignedIntSerializer() and so on; the
 * work is done by the library's serializer() on each unsigned companion.
 */
public fun UInt.Companion.unsignedIntSerializer(): KSerializer<*> = UInt.serializer()
public fun ULong.Companion.unsignedLongSerializer(): KSerializer<*> = ULong.serializer()
public fun UByte.Companion.unsignedByteSerializer(): KSerializer<*> = UByte.serializer()
public fun UShort.Companion.unsignedShortSerializer(): KSerializer<*> = UShort.serializer()

/**
 * Builds a serializer for Array<T>, where kClass lets the library create a typed array when
 * decoding. The unchecked cast changes only the compile-time element type, because generics are
 * erased at run time.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
public fun <T : Any, E> contextualSerializer(kClass: KClass<T>, elementSerializer: KSerializer<E>): KSerializer<*> =
  ArraySerializer(kClass, elementSerializer as KSerializer<T?>)

/** [KSerializer] instance for primitive arrays */
public fun byteArraySerializer(): KSerializer<*> = ByteArraySerializer()
/**
 * Each maps to the library serializer for the matching primitive array type, so an IntArray, for
 * example, is written as a list of Int values.
 */
public fun shortArraySerializer(): KSerializer<*> = ShortArraySerializer()
public fun intArraySerializer(): KSerializer<*> = IntArraySerializer()
public fun longArraySerializer(): KSerializer<*> = LongArraySerializer()
public fun floatArraySerializer(): KSerializer<*> = FloatArraySerializer()
public fun doubleArraySerializer(): KSerializer<*> = DoubleArraySerializer()
public fun booleanArraySerializer(): KSerializer<*> = BooleanArraySerializer()
public fun charArraySerializer(): KSerializer<*> = CharArraySerializer()

/**
 * The names follow Java collection classes, but these return the general ListSerializer,
 * MapSerializer and SetSerializer, built from the element, key and value serializers given.
 */
public fun <T> arrayListSerializer(elementSerializer: KSerializer<T>): KSerializer<*> = ListSerializer(elementSerializer)
public fun <K, V> mapEntrySerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = MapEntrySerializer(keySerializer, valueSerializer)
public fun <K, V> linkedHashMapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = MapSerializer(keySerializer, valueSerializer)
/**
 * Pair and Triple serializers encode each component with its own serializer, in declaration order.
 */
public fun <K, V> pairSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = PairSerializer(keySerializer, valueSerializer)
public fun <A, B, C> tripleSerializer(aSerializer: KSerializer<A>, bSerializer: KSerializer<B>, cSerializer: KSerializer<C>): KSerializer<*> = TripleSerializer(aSerializer, bSerializer, cSerializer)
public fun <T> hashSetSerializer(elementSerializer: KSerializer<T>): KSerializer<*> = SetSerializer(elementSerializer)

/** [KSerializer] types for kotlin built-in types */
public fun kotlin.Unit.unitSerializer(): KSerializer<*> = Unit.serializer()
/**
 * These extensions sit on companion objects, but unitSerializer above is declared on the Unit
 * object itself and is called as Unit.unitSerializer().
 */
public fun Char.Companion.charSerializer(): KSerializer<*> = Char.serializer()
public fun Byte.Companion.byteSerializer(): KSerializer<*> = Byte.serializer()
public fun Short.Companion.shortSerializer(): KSerializer<*> = Short.serializer()
public fun Int.Companion.intSerializer(): KSerializer<*> = Int.serializer()
public fun Long.Companion.longSerializer(): KSerializer<*> = Long.serializer()
public fun Float.Companion.floatSerializer(): KSerializer<*> = Float.serializer()
public fun Double.Companion.doubleSerializer(): KSerializer<*> = Double.serializer()
public fun Boolean.Companion.booleanSerializer(): KSerializer<*> = Boolean.serializer()
public fun String.Companion.stringSerializer(): KSerializer<*> = String.serializer()

/** Returns this [KSerializer] if its descriptor is nullable, otherwise a nullable wrapper around it */
public fun <T : Any> KSerializer<T>.nullableSerializer(): KSerializer<*> = if (this.descriptor.isNullable) this else this.nullable
