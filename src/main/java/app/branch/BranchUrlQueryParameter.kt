/*
 * Mutable data holder for a URL query parameter, with every field defaulted so it can be built
 * empty.
 */
package app.branch

import java.util.Date

data class BranchUrlQueryParameter(
    var name: String? = null,
    var value: String? = null,
    var timestamp: Date? = null,
    var isDeepLink: Boolean = false,
    var validityWindow: Long = 0L
)
