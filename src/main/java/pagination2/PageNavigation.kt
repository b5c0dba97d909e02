/*
 * A page range plus jumps and steps; PaginationController names the same type.
 */
package pagination2

typealias PaginationController = PageNavigation

interface PageNavigation {
    val pageRange: IntRange
    fun goToPage(index: Int)
    fun nextPage(): Boolean
    fun previousPage(): Boolean
}
