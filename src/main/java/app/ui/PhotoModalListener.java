/*
 * Callback for the end of a photo flow, with a two-argument form that forwards a null message id,
 * and a static helper that applies default arguments by bit mask before calling the listener.
 */
package app.ui;

import com.gardafen.members.sdk.data.Photo;

public interface PhotoModalListener {

    void onPhotoFinished(final Photo photo, final boolean modified, final String messageId);

    default void onPhotoFinished(final Photo photo, final boolean modified) {
        onPhotoFinished(photo, modified, null);
    }

    public abstract class PhotoModalListenerDefaults {

        public static void onPhotoFinishedDefault(PhotoModalListener listener, Photo photo, boolean modified, String messageId, int defaultMask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: photoModalDidFinishWithImage");
            } else {
                // Bit value 4 in defaultMask means messageId takes its default, null.
                if ((defaultMask & 4) != 0) {
                    messageId = null;
                }

                listener.onPhotoFinished(photo, modified, messageId);
            }
        }
    }
}
