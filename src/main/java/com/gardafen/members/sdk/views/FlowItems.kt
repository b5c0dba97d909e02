/*
 * Draws a row of icons over a full-width background image. ItemsColumn stacks the image and a Row
 * in a centered Box. IconItem draws one icon and, for every item but the last, a weighted spacer,
 * so the free width is shared between the gaps.
 */
package com.gardafen.members.sdk.views

import res.DrawableIds
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun ItemsColumn(items: List<Int>) {
    Box(
        contentAlignment = Alignment.Center
    ) {

        // Drawn first, so the image sits behind the row of icons.
        Image(
            painter = painterResource(id = DrawableIds.itemsBackground),
            contentDescription = "",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit
        )

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the last index gets no spacer, so n icons get n-1 gaps; for example, 3 icons
            // give 2 spacers, each taking half of the free width.
            items.forEachIndexed { index, item ->
                IconItem(item, index != items.lastIndex)
            }
        }
    }
}

@Composable
fun RowScope.IconItem(icon: Int, addSpace: Boolean) {
    Image(
        painter = painterResource(id = icon),
        contentDescription = ""
    )
    if (addSpace) {
        Spacer(modifier = Modifier.weight(1f))
    }
}
