package com.azure.android.communication.calling;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.ErrorCode;
import sdk.SdkException;
import sdk.StreamAvailabilityListener;
import views.RenderView;

/**
 * Renders the streams originating from a VideoStream.
 */
public final class Renderer {
    private static Map renderers = new HashMap();

    private ClickActionListener displayManager;
    private ArrayList views = new ArrayList();
    private ArrayList listeners;
    private ArrayList pendingViews = new ArrayList();
    private Context context;

    private StreamRenderer streamRenderer;
    private RemoteVideoStream remoteVideoStream;
    private LocalVideoStream videoStream;
    private boolean attached;
    private StreamAvailabilityListener stateListener;
    private AtomicBoolean disposed = new AtomicBoolean(false);

    private SessionDurationTracker binding;
    private boolean bound;

    class RendererCallback implements StreamRenderer.Callback {
        @Override
        public void onRendererDisposed(StreamRenderer streamRenderer, View view) {
            VideoLog.info("VideoRendererCallback","onRendererDisposed()");
        };
    }

    interface RendererListener {}

    /**
     * Create a renderer for a simple video stream.
     *
     * @param videoStream A VideoStream to render from;.
     * @param applicationContext A activity context which the view owning the renderer will be added
     */
    public Renderer(LocalVideoStream videoStream, Context applicationContext) {
        // Registers under the stream handle before the stream is stored, so findByStream can find
        // this renderer by that handle.
        this(applicationContext, videoStream.handle);
        this.videoStream = videoStream;
    }

    /* package */
    static Renderer findByStream(LocalVideoStream videoStream) {
        return (Renderer) renderers.get(videoStream.handle);
    }

    private void startLocalBinding(VideoStreamRendererView view, int causeId) {
        if (binding == null) {
            binding = new SessionDurationTracker(this);
        }

        binding.bind(videoStream);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> attachViewToStream(view, causeId));
    }

    /**
     * Posted from startLocalBinding, so it can run after dispose2 has set the stream to null.
     */
    private void attachViewToStream(VideoStreamRendererView view, int causeId) {
        // May run after dispose(); check that the stream is still set
        LocalVideoStream stream = videoStream;
        if (stream != null) {
            view.attachVideo(stream.getCameraInfo().getCamera(), causeId);
        }
    }

    /**
     * Clears the old child views before attaching the camera again, so the new texture view is the
     * only one.
     */
    private void recreateLocalBinding(VideoStreamRendererView view, int causeId) {
        // May run after dispose(); check that the stream is still set
        LocalVideoStream stream = videoStream;
        if (stream == null) {
            return;
        }
        view.removeAllViews();
        view.attachVideo(stream.getCameraInfo().getCamera(), causeId);
        VideoLog.info("Renderer", "recreateLocalBindingForSwitching causeId: 0x%08x", causeId);
    }

    private void onStreamAvailabilityChanged(MediaStreamEvent ev) {
        // Events may still arrive after dispose2 has cleared the remote stream, so they are
        // ignored here.
        if (disposed.get()) {
            return;
        }

        // Keeps attach and detach paired through the attached flag, so repeated events with the
        // same availability do nothing.
        if (!remoteVideoStream.isAvailable()) {
            if (attached) {
                streamRenderer.detach(remoteVideoStream);
                attached = false;
            }
        } else {
            if (!attached) {
                streamRenderer.attach(remoteVideoStream);
                attached = true;
            }
        }
    }

    /* package */
    void addListener(RendererListener listener) {
        listeners.add(listener);
    }

    /**
     * Creates a new view used to display the stream's video, cropped to fill the view.
     * Only one view per renderer is supported.
     *
     * @return A new view used to display the video.
     */
    public VideoStreamRendererView createDefaultView() {
        ScaleOptions scaleOptions = new ScaleOptions(ScalingMode.CROP);
        return createView2(scaleOptions);
    }

    /**
     * Creates a new view used to display the stream's video.
     * Only one view per renderer is supported.
     *
     * @param options scaling options of the view.
     * @return A new view used to display the video.
     */
    public VideoStreamRendererView createView2(ScaleOptions options) {
        // Random id used only to tie together the log lines of one operation.
        int causeId = (int)(Math.random() * Integer.MAX_VALUE);
        VideoLog.info("Renderer", "createView() causeId: 0x%08x", causeId);

        // Only one view per renderer; a second createView2 call throws, even after that view is
        // disposed, since the list is never emptied.
        if (views.size() > 0) {
            throw new SdkException(ErrorCode.MULTIPLE_VIEWS_NOT_SUPPORTED);
        }

        if (videoStream != null) {
            VideoStreamRendererView view = new VideoStreamRendererView(this, displayManager, options, context);
            views.add(view);

            // Local binding runs off the calling thread, and the camera attach is then posted back
            // to the main looper.
            ExecutorService es = Executors.newCachedThreadPool();
            es.submit(() -> startLocalBinding(view, causeId));
            return view;
        }

        if (streamRenderer == null) {
            StreamRenderer.Callback callback = new Renderer.RendererCallback();
            streamRenderer = new StreamRenderer(callback, remoteVideoStream.getStreamInfo());
        }

        VideoStreamRendererView view = new VideoStreamRendererView(this, options, context);
        views.add(view);

        // Local streams return above, so only remote streams get an availability listener.
        stateListener = (ev) -> onStreamAvailabilityChanged(ev);
        remoteVideoStream.addAvailabilityListener(stateListener);
        // Called once by hand so a stream that is already available gets attached right away, not
        // only on the next change.
        stateListener.onAvailabilityChanged(null);

        return view;
    }

    /* package */
    RenderView createRenderView(RenderView.Callback callback) {
        return streamRenderer.createView(context, callback);
    }

    /**
     * Disposes the resources owned by Renderer.
     */
    public void dispose2() {
        // compareAndSet makes dispose2 run at most once, even when called from several threads.
        if (!disposed.compareAndSet(false, true)) {
            LogInstrumentation.w("Renderer", "App attempted to dispose a Renderer object which was already disposed earlier.");
            VideoLog.info("Renderer", "Already disposed");
            return;
        }

        int causeId = (int)(Math.random() * Integer.MAX_VALUE);
        VideoLog.info("Renderer", "dispose() causeId: 0x%08x", causeId);

        // Views are disposed before the stream is unbound or detached, using the same cause id.
        for (VideoStreamRendererView view : (ArrayList<VideoStreamRendererView>) views) {
            view.disposeWithCause(causeId);
        }
        views = null;

        // A local video stream is set only for local renderers; otherwise this renderer was built
        // for a remote stream.
        if (videoStream != null) {
            if (binding != null) {
                binding.unbind(videoStream);
            }
            renderers.remove(videoStream.handle);
            videoStream = null;
        } else {
            // The listener is removed before the detach so no availability event can attach the
            // stream again.
            remoteVideoStream.removeAvailabilityListener(stateListener);
            stateListener = null;

            streamRenderer.detach(remoteVideoStream);
            renderers.remove(remoteVideoStream.handle);
            remoteVideoStream = null;
        }
        listeners.clear();
    }

    /* package */ void onPreviewSurfaceUnset(SurfaceTexture surfaceTexture) {
        int causeId = (int)(Math.random() * Integer.MAX_VALUE);
        VideoLog.info("Renderer", "onPreviewSurfaceUnset causeId: 0x%08x", causeId);
    }

    /* package */ void onPreviewSurfaceSet(SurfaceTexture surfaceTexture) {
        // Only local streams have a binding to receive the preview surface.
        if (videoStream != null) {
            binding.setPreviewSurface(surfaceTexture);
        }
    }

    /* package */ void onPreviewSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        if (videoStream != null) {
            binding.clearPreviewSurface(surfaceTexture);
        }
    }

    /* package */
    void switchLocalBinding(int causeId) {
        VideoLog.info("Renderer", "recreateLocalBindingForSwitching causeId: 0x%08x", causeId);
        binding = new SessionDurationTracker(this);
        binding.bind(videoStream);

        VideoStreamRendererView view = (VideoStreamRendererView) views.get(0);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> recreateLocalBinding(view, causeId));
    }

    /* package */
    void releaseLocalBinding(int causeId) {
        VideoLog.info("Renderer", "releaseLocalBindingForSwitching causeId: 0x%08x", causeId);
        if (binding != null) {
            binding.unbind(videoStream);
            bound = false;
            binding = null;
            VideoLog.info("Renderer", "releaseLocalBindingForSwitching binding released causeId: 0x%08x", causeId);
        }
    }

    /**
     * Create a renderer for a simple video stream.
     *
     * @param applicationContext application context which the view owning the renderer will be added
     */
    private Renderer(Context applicationContext, long streamHandle) {
        // Only one Renderer may exist per stream handle; a second one for the same stream throws
        // until dispose2 removes the first from the registry.
        if (renderers.containsKey(streamHandle)) {
            throw new SdkException(ErrorCode.MULTIPLE_RENDERERS_NOT_SUPPORTED);
        }

        this.context = applicationContext;
        this.displayManager = ClickActionListener.getInstance(applicationContext);
        listeners = new ArrayList();

        // Registered last, so a constructor that throws leaves no entry behind.
        renderers.put(streamHandle, this);
    }
}
