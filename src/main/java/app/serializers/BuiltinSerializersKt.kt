package app.serializers

import kotlinx.serialization.KSerializer

/**
 * In these extensions the receiver is never read; it only selects which serializer is returned.
 */
public fun tm.x_2.a_2.unsignedIntSerializer(): KSerializer<*> = vn.o1_2.a
public fun tm.y_2.a_2.unsignedLongSerializer(): KSerializer<*> = vn.p1_2.a
public fun tm.w_2.a_2.unsignedByteSerializer(): KSerializer<*> = vn.n1_2.a
public fun tm.a0_2.a_2.unsignedShortSerializer(): KSerializer<*> = vn.q1_2.a

/**
 * Passes kClass and the element serializer straight through without checking that they match.
 */
public fun <T : Any, E> contextualSerializer(kClass: jn.b_2<T>, elementSerializer: KSerializer<E>): KSerializer<*> =
  vn.f1_2(kClass, elementSerializer)

/** [KSerializer] instance for primitive arrays */
public fun byteArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.b_2.c
/**
 * Each primitive-array serializer is read from the field c of its class rather than built per
 * call.
 */
public fun shortArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.h_2.c
public fun intArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.f_2.c
public fun longArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.g_2.c
public fun floatArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.e_2.c
public fun doubleArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.d_2.c
public fun booleanArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.a_2.c
public fun charArraySerializer(): KSerializer<*> = kotlinx.serialization.internal.c_2.c

/**
 * These wrap the given element, key or value serializers; all return KSerializer<*>, so callers
 * must cast to the typed serializer they expect.
 */
public fun <T> arrayListSerializer(elementSerializer: KSerializer<T>): KSerializer<*> = vn.f_2(elementSerializer)
public fun <K, V> mapEntrySerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = vn.n0_2(keySerializer, valueSerializer)
public fun <K, V> linkedHashMapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = vn.g0_2(keySerializer, valueSerializer)
public fun <K, V> pairSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<*> = vn.t0_2(keySerializer, valueSerializer)
public fun <A, B, C> tripleSerializer(aSerializer: KSerializer<A>, bSerializer: KSerializer<B>, cSerializer: KSerializer<C>): KSerializer<*> = vn.l1_2(aSerializer, bSerializer, cSerializer)
public fun <T> hashSetSerializer(elementSerializer: KSerializer<T>): KSerializer<*> = vn.i0_2(elementSerializer)

/** [KSerializer] types for kotlin built-in types */
public fun kotlin.Unit.unitSerializer(): KSerializer<*> = vn.r1_2.b
/**
 * Each of these returns field a of its class, whereas the Unit serializer above reads field b.
 */
public fun kotlin.jvm.internal.g_2.charSerializer(): KSerializer<*> = vn.m_2.a
public fun kotlin.jvm.internal.e_2.byteSerializer(): KSerializer<*> = vn.j_2.a
public fun kotlin.jvm.internal.k0_2.shortSerializer(): KSerializer<*> = vn.i1_2.a
public fun kotlin.jvm.internal.r_2.intSerializer(): KSerializer<*> = vn.c0_2.a
public fun kotlin.jvm.internal.t_2.longSerializer(): KSerializer<*> = vn.m0_2.a
public fun kotlin.jvm.internal.l_2.floatSerializer(): KSerializer<*> = vn.t_2.a
public fun kotlin.jvm.internal.k_2.doubleSerializer(): KSerializer<*> = vn.o_2.a
public fun kotlin.jvm.internal.d_2.booleanSerializer(): KSerializer<*> = vn.h_2.a
public fun kotlin.jvm.internal.m0_2.stringSerializer(): KSerializer<*> = vn.j1_2.a

/** Returns this [KSerializer] if its descriptor is nullable, otherwise a nullable wrapper around it */
public fun <T : Any> KSerializer<T>.nullableSerializer(): KSerializer<*> = if (this.descriptor.c()) this else vn.r0_2(this)
