package app.ui

import com.gardafen.members.sdk.data.Field

/**
 * An [ErrorHolder] for a [Field] that relies on [FieldErrorDisplay]'s default behaviour.
 */
class FieldErrorState(private val field: Field) : ErrorHolder(), FieldErrorDisplay
