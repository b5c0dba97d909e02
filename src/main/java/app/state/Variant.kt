/*
 * Closed set of six singleton variants carrying no data or behavior.
 */
package app.state

sealed class Variant {

  object VariantE : Variant()

  object VariantF : Variant()

  object VariantC : Variant()

  object VariantD : Variant()

  object VariantA : Variant()

  object VariantB : Variant()
}
