/*
 * Computes the bounding box of the face-guide oval, centred in the view. The oval is 70 % of the
 * view width on compact windows and 45 % otherwise, and its height is 1.3 times its width but no
 * more than 70 % of the view height.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.util

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.WindowSizeClass
import com.ixsafen.android.sdk.capture.internal.util.IxsafenRectF

open class OvalRect {
    open fun calculate(viewSize: IxsafenRectF, windowSize: WindowSizeClass): IxsafenRectF {
        val widthRatio = if (windowSize == WindowSizeClass.COMPACT) 0.7f else 0.45f
        val ovalWidth = viewSize.width * widthRatio
        // For a compact 1000x2000 view, the width is 700 and the height is min(910, 1400) = 910.
        val ovalHeight = minOf(ovalWidth * 1.3f, viewSize.height * 0.7f)
        return IxsafenRectF(
            viewSize.centerX - ovalWidth / 2, viewSize.centerY - ovalHeight / 2,
            viewSize.centerX + ovalWidth / 2, viewSize.centerY + ovalHeight / 2,
        )
    }
}
