// Stand-in for Azure Communication Services calling (not served by the registry): the view a remote stream renders into.
package views;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

public class RenderView extends FrameLayout {
    public interface Callback {
        void onSurfaceAvailable(TextureView textureView);
    }

    private final Callback callback;
    private TextureView textureView;

    public RenderView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    public void attach() {
        textureView = new TextureView(getContext());
        addView(textureView);
        callback.onSurfaceAvailable(textureView);
    }

    public void detach() {
        removeView(textureView);
        textureView = null;
    }
}
