package com.gardafen.members.sdk.data

/**
 * Data for the Bordered Panel component.
 *
 *  @param borderWidth width of the panel border.
 *  @param borderColor color of the panel border.
 *  @param cornerRadius corner radius of the panel.
 *  @param color background color of the panel.
 *  @param items the entries shown inside the panel.
 */
data class BorderedPanelData(
    var borderWidth: Int? = null,
    var borderColor: String? = null,
    var cornerRadius: Int? = null,
    var color: String? = null,
    var items: List<BorderedPanelItemData>? = null
) {
    /**
     * Every field is nullable with a null default, so an item can be built with only some of its
     * values set, and a missing value stays null rather than taking a fallback.
     */
    data class BorderedPanelItemData(
        /**
         * Kind of the item.
         * @see BorderedPanelItemType
         */
        var type: String? = null,
        /**
         * Whether the item is shown as a header.
         */
        var isHeader: Boolean? = null,
        var width: Int? = null,
        var height: Int? = null,
        var padding: String? = null,

        var icon: Icon? = null,
        var title: Title? = null,
        var subtitle: Subtitle? = null,
        var details: Details? = null
    ) {
        /**
         * Unlike the item's Int `width`, this `width` is a String.
         */
        data class Icon(
            var name: String? = null,
            var color: String? = null,
            var width: String? = null
        )

        data class Title(
            var text: String? = null,
            var params: String? = null
        )

        /**
         * `relativeWidth` is a Double, unlike the text fields, which are all Strings.
         */
        data class Subtitle(
            var text: String? = null,
            var params: String? = null,
            var textAlignment: String? = null,
            var textColor: String? = null,
            var relativeWidth: Double? = null
        )

        data class Details(
            var text: String? = null,
            var params: String? = null,
            var textAlignment: String? = null,
            var textColor: String? = null,
            var links: List<Link>? = null
        )
    }

    /**
     * Item kinds are keyed by their lowercase `value` strings ("item", "divider"), which is what
     * `BorderedPanelItemData.type` holds as a plain String.
     */
    enum class BorderedPanelItemType(val value: String) {
        ITEM("item"),
        DIVIDER("divider");
    }

    private companion object {
        private const val ITEM_TYPE = "item"
        private const val DIVIDER_TYPE = "divider"
    }
}
