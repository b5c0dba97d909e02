// Stand-in for Azure Communication Services calling (not served by the registry): renders a remote video stream into a view.
package com.azure.android.communication.calling;

import android.content.Context;
import android.view.View;
import views.RenderView;

final class StreamRenderer {
    interface Callback {
        void onRendererDisposed(StreamRenderer streamRenderer, View view);
    }

    private final Callback callback;
    private final long streamInfo;
    private RenderView view;

    StreamRenderer(Callback callback, long streamInfo) {
        this.callback = callback;
        this.streamInfo = streamInfo;
    }

    RenderView createView(Context context, RenderView.Callback viewCallback) {
        view = new RenderView(context, viewCallback);
        return view;
    }

    void attach(RemoteVideoStream stream) {
        if (view != null) view.attach();
    }

    void detach(RemoteVideoStream stream) {
        if (view != null) {
            view.detach();
            callback.onRendererDisposed(this, view);
        }
    }
}
