/*
 * Asked to load the next page, given an untyped request value.
 */
package pagination

fun interface RefreshableScreen {
    fun loadNextPage(request: Any?)
}
