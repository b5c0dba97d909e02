/*
 * Displays a local camera stream or a remote stream and keeps it scaled to the view. A local view
 * gets a TextureView from attachVideo; its surface is handed to the Renderer, and its scaling
 * follows orientation events from the ClickActionListener. A remote view instead hosts a
 * RenderView created by the Renderer. Size, surface and orientation events all end in scaleView.
 * Surface teardown is coordinated under surfaceLock between detachVideo and
 * onSurfaceTextureDestroyed, and whichever runs second releases the SurfaceTexture; random cause
 * ids tie together the log lines of one operation.
 */
package com.azure.android.communication.calling;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.CameraType;
import views.RenderView;

/**
 * View that renders a local or remote video stream.
 */

public final class VideoStreamRendererView extends FrameLayout implements TextureView.SurfaceTextureListener, ClickActionListener.OrientationListener {
    /**
     * Set by detachVideo so that a later destroy callback releases the surface at once instead of
     * deferring it.
     */
    private boolean isDetachingVideo = false;
    /**
     * Marks a destroy callback that arrived before detachVideo; detachVideo then performs the
     * deferred cleanup.
     */
    private boolean isSurfaceDestroyedButNotCleanedUp = false;
    private ClickActionListener rendererController;
    private int videoWidth;
    private int videoHeight;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    /**
     * Static, so one size and one videoSizeKnown flag are shared by every instance; it starts as
     * the display's pixel size, and handleVideoSizeChanged overwrites the same Point in place.
     */
    private static Point videoDimensions;
    private CameraType camera = CameraType.UNKNOWN;
    private static boolean videoSizeKnown = false;
    private boolean scaleToFit = false;
    private final Object surfaceLock = new Object();
    private Renderer renderer;
    private static final Random random = new Random();

    private Path clipPath = new Path();
    private Point panOffset = new Point(0, 0);

    private AtomicBoolean disposed = new AtomicBoolean(false);

    private RenderView renderView;

    /**
     * Used only on the remote path: when the RenderView's surface appears, the view is rescaled so
     * the new surface gets the current size.
     */
    class SurfaceAvailableCallback implements RenderView.Callback {
        @Override
        public void onSurfaceAvailable(TextureView textureView) {
            int causeId = VideoStreamRendererView.random.nextInt();
            VideoLog.info("VideoStreamRendererView", "onSurfaceTextureAvailable(), causeId: 0x%08x", causeId);
            scaleView(causeId);
        }
    }

    class ViewRendererListener implements Renderer.RendererListener {

    }

    /**
     * Local-stream constructor: keeps the controller for orientation events but creates no child
     * view; the TextureView is added later by attachVideo.
     */
    VideoStreamRendererView(Renderer renderer,
        ClickActionListener rendererController, ScaleOptions options, Context parent) {            
        super(parent);
        initialize(renderer, rendererController, options);
    }

    /**
     * Remote-stream constructor: has no controller, registers a listener with the renderer and
     * adds a RenderView laid out to the current bounds, which are zero until the first layout
     * pass.
     */
    VideoStreamRendererView(Renderer renderer, ScaleOptions options, Context parent) {
        super(parent);
        initialize(renderer, null, options);

        ViewRendererListener listener = new ViewRendererListener();
        renderer.addListener(listener);
        renderView = renderer.createRenderView(new SurfaceAvailableCallback());
        renderView.setVisibility(View.VISIBLE);
        renderView.layout(0, 0, this.getWidth(), this.getHeight());

        addView(renderView);
    }

    /**
     * Returns the shared dimensions oriented for the display. Before a real size is known, the
     * stored size is swapped for rotations 90 and 270; afterwards OrientationHelper decides by
     * camera type. For example, a stored 1080 x 2340 with rotation 270 and an unknown size yields
     * 2340 x 1080. In the unswapped cases the stored Point itself is returned, so callers must not
     * modify it.
     */
    private Point adjustedVideoDimensions(int causeId) {
        Point result = videoDimensions;
        if (textureView == null) {
            return result;
        }

        int rotation = rendererController.getRotation();
        if (!videoSizeKnown) {
            if (rotation == 90 || rotation == 270) {
                // default videoDimensions in landscape mode
                VideoLog.info("VideoStreamRendererView","adjustedVideoDimensionsForDisplay landscape -> %d x %d causeId: 0x%08x", videoDimensions.x, videoDimensions.y, causeId);
                result = new Point(videoDimensions.y, videoDimensions.x);
            } else {
                // default videoDimensions in portrait mode
                VideoLog.info("VideoStreamRendererView","adjustedVideoDimensionsForDisplay default -> %d x %d causeId: 0x%08x", result.x, result.y, causeId);
            }
        } else {
            boolean needsRotation = OrientationHelper.needsRotation(camera, rotation);
            if (needsRotation) {
                result = new Point(videoDimensions.y, videoDimensions.x);
                VideoLog.info("VideoStreamRendererView","adjustedVideoDimensionsForDisplay rotating for camera -> %d x %d causeId: 0x%08x", result.x, result.y, causeId);
            } else {
                VideoLog.info("VideoStreamRendererView","adjustedVideoDimensionsForDisplay no change -> %d x %d causeId: 0x%08x", result.x, result.y, causeId);
            }
        }

        return result;
    }

    /**
     * Removes this view as surface listener, clears both teardown flags and releases the
     * SurfaceTexture once; a second call only logs a warning. Both callers hold surfaceLock.
     */
    private void cleanupSurfaceTexture(int causeId) {
        VideoLog.info("VideoStreamRendererView", "cleanupSurfaceTexture causeId: 0x%08x", causeId);

        textureView.setSurfaceTextureListener(null);
        isDetachingVideo = false;
        isSurfaceDestroyedButNotCleanedUp = false;

        if (surfaceTexture != null) {
            VideoLog.info("VideoStreamRendererView", "cleanupSurfaceTexture release causeId: 0x%08x", causeId);
            surfaceTexture.release();
            surfaceTexture = null;
        } else {
            VideoLog.warning("VideoStreamRendererView", "cleanupSurfaceTexture could not release - was already null causeId: 0x%08x", causeId);
        }
    }

    /**
     * Stores a reported size in the shared Point, which affects every instance, and marks the size
     * as known so adjustedVideoDimensions switches to the camera-based rule. Ignored until a
     * TextureView exists.
     */
    private void handleVideoSizeChanged(int w, int h, int causeId) {
        VideoLog.info("VideoStreamRendererView", "handleVideoSizeChanged, w: %d h: %d causeId: 0x%08x", w, h, causeId);
        if (textureView == null) {
            return;
        }

        videoDimensions.set(w, h);
        videoSizeKnown = true;

        updateAspectRatio(scaleToFit, causeId);        
    }

    /**
     * Shared by both constructors: clips content to the bounds and outline, creates the shared
     * dimensions from the display metrics on first use, and maps ScalingMode.FIT to fit and any
     * other mode to crop.
     */
    private void initialize(Renderer renderer, ClickActionListener rendererController, ScaleOptions options) {
        setClipChildren(true);
        setClipToOutlineCompat(true);

        if (VideoStreamRendererView.videoDimensions == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            VideoStreamRendererView.videoDimensions = new Point(metrics.widthPixels, metrics.heightPixels);
            VideoLog.info("VideoStreamRendererView", "Initialized videoDimensions are %d x %d", VideoStreamRendererView.videoDimensions.x, VideoStreamRendererView.videoDimensions.y);
        }
        scaleToFit = (options.getScalingMode() == ScalingMode.FIT);
        this.rendererController = rendererController;
        this.renderer = renderer;
    }

    private void removeTextureView() {
        removeView(textureView);
    }

    private void updateAspectRatio(boolean fit, int causeId) {
        VideoLog.info("VideoStreamRendererView", "updateAspectRatio, fit: %b w: %d h: %d causeId: 0x%08x", fit, this.getWidth(), this.getHeight(), causeId);
        scaleToFit = fit;
        scaleView(causeId);
    }

    private void setClipToOutlineCompat(boolean useOutline) {
        this.setClipToOutline(useOutline);
    }

    /**
     * Orientation events only affect the local TextureView; the remote RenderView is not rescaled
     * here.
     */
    @Override
    public void onOrientationChanged(int causeId) {
        if (textureView != null) {
            scaleView(causeId);
        } else {
            VideoLog.info("VideoStreamRendererView", "onOrientationChanged view is null causeId: 0x%08x", causeId);
        }
    }

    /* package */ void attachVideo(CameraType camera, int causeId) {
        this.camera = camera;
        VideoLog.info("VideoStreamRendererView","attachVideo, camera: %s causeId: 0x%08x", camera, causeId);
        rendererController.register(this);
        rendererController.start();
        
        final TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        this.textureView = textureView;
        textureView.setVisibility(View.VISIBLE);
        textureView.layout(0, 0, this.getRight(), this.getBottom());
        this.addView(this.textureView);
        scaleView(causeId);
        VideoLog.info("VideoStreamRendererView","attachVideo default videoDimensions %d x %d causeId: 0x%08x", videoDimensions.x, videoDimensions.y, causeId);
    }

    /* package */ void detachVideo(int causeId) {
        VideoLog.info("VideoStreamRendererView", "detachVideo causeId: 0x%08x", causeId);
        isDetachingVideo = true;

        if (this.rendererController != null) {
            this.rendererController.unregister(this);
            this.rendererController.stop();
        }

        if (textureView != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> removeTextureView());
        }
        
        synchronized (surfaceLock) {
            if (isSurfaceDestroyedButNotCleanedUp) {
                VideoLog.info("VideoStreamRendererView", "detachVideo called when surface was already destroyed; cleaning up causeId: 0x%08x", causeId);
                cleanupSurfaceTexture(causeId);
            }         
        }   
    }

    /**
     * Disposes the running stream of this view.
     */
    public void dispose() {
        int causeId = VideoStreamRendererView.random.nextInt();
        disposeWithCause(causeId);
    }

    /* package */ void disposeWithCause(int causeId) {
        // compareAndSet lets only the first call, from dispose or from Renderer.dispose2, proceed;
        // later calls just log.
        if (!this.disposed.compareAndSet(false, true)) {
            VideoLog.info("VideoStreamRendererView","Already disposed causeId: 0x%08x", causeId);
            return;
        }

        VideoLog.info("VideoStreamRendererView","dispose causeId: 0x%08x", causeId);
        this.detachVideo(causeId);
    }

    /**
     * Local path: scales the TextureView by the orientation-adjusted shared dimensions. Remote
     * path: scales the RenderView by videoWidth and videoHeight, and does nothing while either is
     * zero.
     */
    protected void scaleView(int causeId) {
        if (this.textureView != null) {
            Point displayDimensions = adjustedVideoDimensions(causeId);
            VideoLog.info("VideoStreamRendererView","scaleView width: %d height: %d displayWidth: %d displayHeight: %d scaleToFit: %b panOffset: %s causeId: 0x%08x ", this.getWidth(), this.getHeight(), displayDimensions.x, displayDimensions.y, scaleToFit, panOffset, causeId);
            
            ViewScaler.scale(this.textureView, this.getWidth(), this.getHeight(), displayDimensions.x, displayDimensions.y, scaleToFit, panOffset);
        } else {
            VideoLog.info("VideoStreamRendererView", "scaleView getWidth(): %d getHeight(): %d videoWidth: %d videoHeight: %d scaleToFit: %b panOffset: %s causeId: 0x%08x ", this.getWidth(), this.getHeight(), this.videoWidth, this.videoHeight, scaleToFit, panOffset, causeId);
            
            if (videoWidth != 0 && videoHeight != 0) {
                ViewScaler.scale(renderView, this.getWidth(), this.getHeight(), videoWidth, videoHeight, scaleToFit, panOffset);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Reassociate the kept SurfaceTexture with the TextureView if it was replaced
        VideoLog.info("VideoStreamRendererView", "onAttachedToWindow");

        // Restores the kept SurfaceTexture when the TextureView holds a different one after
        // reattaching to a window, so it shows the surface that was handed to the renderer.
        if (textureView != null && surfaceTexture != null && textureView.getSurfaceTexture() != surfaceTexture) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int causeId = VideoStreamRendererView.random.nextInt();
        VideoLog.info("VideoStreamRendererView", "onSizeChanged w: %d, h: %d, oldw: %d, oldh: %d, causeId: 0x%08x", w, h, oldw, oldh, causeId);
        scaleView(causeId);
    }

    /**
     * Keeps the surface, hands it to the renderer and rescales. Re-applying the shared dimensions
     * through handleVideoSizeChanged marks the size as known, so from the first available surface
     * on, adjustedVideoDimensions uses the camera rule for every instance.
     */
    @Override
    public void onSurfaceTextureAvailable(
            SurfaceTexture surfaceTexture, int width, int height) {
        synchronized (surfaceLock) {
            int causeId = VideoStreamRendererView.random.nextInt();
            VideoLog.info("VideoStreamRendererView", "onSurfaceTextureAvailable, w: %d h: %d causeId: 0x%08x", width, height, causeId);
            this.surfaceTexture = surfaceTexture;
            renderer.onPreviewSurfaceSet(this.surfaceTexture);
            scaleView(causeId);

            isSurfaceDestroyedButNotCleanedUp = false;

            Point dimensions = videoDimensions;
            if (dimensions != null) {
                handleVideoSizeChanged(dimensions.x, dimensions.y, causeId);
            }
        }
    }

    /**
     * When detaching, releases the surface now; otherwise keeps it for detachVideo to release.
     * Returns true when surfaceTexture is null, as it is after cleanup, telling the TextureView
     * the surface is finished; false leaves the release to this class.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        synchronized (surfaceLock) {
            int causeId = VideoStreamRendererView.random.nextInt();
            VideoLog.info("VideoStreamRendererView", "onSurfaceTextureDestroyed causeId: 0x%08x", causeId);
            if (isDetachingVideo) {
                renderer.onPreviewSurfaceDestroyed(surfaceTexture);
                cleanupSurfaceTexture(causeId);
            } else {
                VideoLog.info("VideoStreamRendererView", "Received onSurfaceDestroyed while isDetachingVideo was false; setting isSurfaceDestroyedButNotCleanedUp to true causeId: 0x%08x", causeId);
                isSurfaceDestroyedButNotCleanedUp = true;
            }

            return this.surfaceTexture == null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        int causeId = VideoStreamRendererView.random.nextInt();
        VideoLog.info("VideoStreamRendererView", "onSurfaceTextureSizeChanged w: %d h: %d causeId: 0x%08x", width, height, causeId);
        scaleView(causeId);
    }

    /**
     * Frame updates need no handling; scaling reacts only to size and surface changes.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
