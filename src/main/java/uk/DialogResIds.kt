/*
 * Exposes thirteen view ids from R.id as static fields through @JvmField, so Java reads them
 * without INSTANCE.
 */
package uk

import com.gardafen.members.sdk.R

object DialogResIds {
    @JvmField val moreOptions = R.id.moreOptions
    @JvmField val cameraSwap = R.id.cameraSwap
    @JvmField val leaveCall = R.id.leaveCall
    @JvmField val cameraToggle = R.id.cameraToggle
    @JvmField val mute = R.id.mute
    @JvmField val messageText = R.id.messageText
    @JvmField val fullScreenPreviewContainer = R.id.fullScreenPreviewContainer
    @JvmField val cameraLabel = R.id.cameraLabel
    @JvmField val noVideoIcon = R.id.noVideoIcon
    @JvmField val containerThumbnail = R.id.containerThumbnail
    /**
     * Ids are global by name, so any view declared with id label in any layout carries this same
     * value.
     */
    @JvmField val label = R.id.label
    @JvmField val thumbnailNoVideoIcon = R.id.thumbnailNoVideoIcon
    @JvmField val speakingIndicator = R.id.speakingIndicator
}
