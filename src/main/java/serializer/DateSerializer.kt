/*
 * Encodes a Date as UTC text to whole seconds and parses such text back.
 */
package serializer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {
    private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    override val descriptor = PrimitiveSerialDescriptor("serializer.DateSerializer", PrimitiveKind.STRING)

    /**
     * A fresh SimpleDateFormat each call, as instances aren't thread-safe; Locale.US and UTC keep
     * the text device-independent.
     */
    private fun format() = SimpleDateFormat(PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Milliseconds are dropped: 12:00:00.750 encodes as 12:00:00 and decodes 750 ms earlier.
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))

    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!
}
