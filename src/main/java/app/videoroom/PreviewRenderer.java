/*
 * Shows the local camera video as a round, draggable bubble drawn with OpenGL ES 2.0 onto a
 * TextureView. Frames from the video SDK are handed to a dedicated render thread, which uploads
 * the Y, U and V planes into three luminance textures and draws a solid inner disc plus a
 * soft-edged outer band. On the UI thread, a Choreographer callback starts an intro animation once
 * the render thread is ready and then posts one draw request per vsync. Value animators write
 * floats such as scale, highlight, shadow and texture scale that the render thread reads on each
 * draw. Touch handling drags the bubble with rubber-band resistance past the parent's edges and
 * snaps it to the left or right side on release. The render thread is stopped by a quit message
 * followed by a join, either when the surface is destroyed or when fadeOut finishes.
 */
package app.videoroom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.gl.GlTextures;

import com.opentok.android.BaseVideoRenderer;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Receives frames as a BaseVideoRenderer, learns about its surface as the TextureView's listener,
 * and paces drawing as a Choreographer callback. The UI thread never makes GL calls itself: it
 * only sends messages through RenderHandler and writes plain fields on RenderThread.
 */
public final class PreviewRenderer extends BaseVideoRenderer implements TextureView.SurfaceTextureListener, Choreographer.FrameCallback {

    /**
     * Created inside RenderThread.run after Looper.prepare, so its messages are handled on the
     * render thread's looper. It holds the thread only weakly, and any message that arrives after
     * the thread has been collected is ignored.
     */
    private static class RenderHandler extends Handler {
        private WeakReference ownerRef;

        public RenderHandler(RenderThread owner) {
            ownerRef = new WeakReference(owner);
        }

        /**
         * Called from the UI thread in doFrame; message code 2 makes the render thread run
         * renderFrame once.
         */
        public void requestDraw() {
            sendMessage(obtainMessage(2));
        }

        /**
         * Message code 5 quits the render looper, which lets run() go on to destroy the EGL
         * context and surface; callers join the thread right after sending it.
         */
        public void requestStop() {
            sendMessage(obtainMessage(5));
        }

        /**
         * Any code other than 2 or 5 is ignored.
         */
        public void handleMessage(Message message) {
            int what = message.what;
            RenderThread owner = (RenderThread) ownerRef.get();
            if (owner == null) {
                return;
            }
            switch (what) {
                case 2:
                    owner.renderFrame();
                    return;
                case 5:
                    owner.quitLooper();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Owns the EGL display, context and surface plus every GL object, so all GL work has to run on
     * this thread after initEgl in run(). Its float fields for the look of the bubble are written
     * from UI-thread animators and read without locking on each renderFrame. Only currentFrame is
     * guarded, by frameLock.
     */
    private static class RenderThread extends Thread {

        Context context;
        PreviewRenderer owner;
        /**
         * Multiplier applied to texture coordinates around their centre. buildMesh sets it to
         * ringOffsetB (1 / innerRadius), which stretches the frame so that it just fills the inner
         * disc; animateRenderer animates it between that value and 1.
         */
        float aspectScale;
        /**
         * Radius of the inner disc in clip-space units, where the outer edge is 1. Example: with
         * density 2 the view is 360 px and the band is 100 px, so the radius is (360 - 100) / 360
         * = 0.7222.
         */
        float innerRadius;
        float outerRadius;
        /**
         * Band width as a fraction of the radius (1 - innerRadius); animateRenderer uses it as the
         * expanded value of ringRadiusA.
         */
        float ringOffsetA;
        float ringOffsetB;
        /**
         * Thin rim width as a fraction of the view: 1.6 dp in pixels divided by viewSize, which is
         * 3.2 / 360 = 0.00889 at density 2. drawAAFrame reads ringRadiusA, and animateRenderer
         * moves it between this value and ringOffsetA.
         */
        float ringRadiusA;
        float ringRadiusB;
        int uniformUTex;
        /**
         * Multiplies the shadow lookup scale in drawAAFrame; animateRenderer moves it between 1
         * and 2.
         */
        float shadowScale = 1f;

        /**
         * Static arrays rebuilt by each constructor through buildMesh; the constructor copies them
         * straight into this instance's direct buffers.
         */
        static float[] meshPositions;
        static float[] meshPositionsPaired;
        static float[] meshTexCoords;
        static float[] meshTexCoordsPaired;

        private EGLConfig eglConfig;
        /**
         * Written on the render thread in run() and read from the UI thread through getHandler. It
         * stays null until run() has started, so every caller checks for null.
         */
        private volatile RenderHandler handler;
        /**
         * Set under readyLock once setup has finished, and cleared after the looper quits. doFrame
         * polls it to decide when to start the intro animation.
         */
        private boolean ready = false;

        int uniformUTexB;
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLContext eglContext;
        private EGLSurface eglSurface;
        private GL gl;
        private FloatBuffer positionBufA;
        private FloatBuffer texBufA;
        private FloatBuffer positionBufB;
        private FloatBuffer texBufB;
        /**
         * simpleProgram draws the inner disc from positionBufA and ringIndices; aaProgram draws
         * the outer band from positionBufB and wideIndices.
         */
        private int simpleProgram, aaProgram;
        private short[] ringIndices;
        private short[] wideIndices;
        private ShortBuffer indexBufA;
        private ShortBuffer indexBufB;
        /**
         * Locations in aaProgram; the matching fields ending in B belong to simpleProgram.
         */
        int attribPosition, attribTextureCoord, uniformHighlight, uniformMvp, uniformTexAdj;
        int uniformYTex,  uniformFTex, uniformSTex;
        int uniformHalfRadius, uniformTextureOffsetScale, uniformShadowScale;
        int attribPositionB, attribTextureCoordB, uniformHighlightB, uniformMvpB, uniformTexAdjB;
        int uniformYTexB,  uniformVTex;
        int uniformVTexB;
        /**
         * Blend factor toward white, used by both fragment shaders. animateRenderer runs it from
         * 0.75 down to 0.
         */
        float highlightLevel;
        /**
         * Set by any EGL or GL failure seen here. animateRenderer skips its work while the flag is
         * set.
         */
        boolean failed;
        Object readyLock = new Object();
        /**
         * uTextureAdj.xy scales the texture coordinate and .zw offsets it, so each draw call
         * passes two scales followed by two offsets.
         */
        final String vertexShaderSimple = "uniform mat4 uMVPMatrix;\nuniform vec4 uTextureAdj;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (aTextureCoord * uTextureAdj.xy) + uTextureAdj.zw;\n}\n";
        /**
         * Also passes the unadjusted coordinate on as vYTextureCoord, so the fragment shader can
         * measure the distance from the bubble's centre no matter how the video is scaled.
         */
        final String vertexShaderAA = "uniform mat4 uMVPMatrix;\nuniform vec4 uTextureAdj;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord,vYTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vYTextureCoord = aTextureCoord;\n  vTextureCoord = (aTextureCoord * uTextureAdj.xy) + uTextureAdj.zw;\n}\n";
        /**
         * Samples the Y, U and V planes at the same coordinate, converts them to RGB, then mixes
         * toward white by uHighlightLevel.
         */
        final String fragmentShaderSimple = "precision mediump float;\nuniform sampler2D Ytex,Utex,Vtex;\nuniform float uHighlightLevel;\nvarying vec2 vTextureCoord;\nvoid main(void) {\n  float nx,ny,r,g,b,y,u,v;\n  mediump vec4 txl,ux,vx;  nx=vTextureCoord[0];\n  ny=vTextureCoord[1];\n  y=texture2D(Ytex,vec2(nx,ny)).r;\n  u=texture2D(Utex,vec2(nx,ny)).r;\n  v=texture2D(Vtex,vec2(nx,ny)).r;\n  y=1.1643*(y-0.0625);\n  u=u-0.5;\n  v=v-0.5;\n  r=y+1.5958*v;\n  g=y-0.39173*u-0.81290*v;\n  b=y+2.017*u;\n  vec4 color = vec4(r,g,b,1.0);\n  gl_FragColor = mix(color, vec4(1.0, 1.0, 1.0, 1.0), uHighlightLevel);\n}\n";
        /**
         * Converts the video the same way, then measures how far the fragment lies from the inner
         * rim (distance minus uHalfRadius). That distance, scaled, picks an alpha from uFtex to
         * fade the video out and a shadow alpha from uStex, and a black shadow shows wherever the
         * faded video is transparent.
         */
        final String fragmentShaderAA = "precision highp float;\nuniform sampler2D uFtex,uStex;\nuniform sampler2D Ytex,Utex,Vtex;\nuniform float uHighlightLevel,uHalfRadius,uTextureOffsetScale,uShadowOffsetScale;\nvarying vec2 vTextureCoord,vYTextureCoord;\nvoid main(void) {\n  float nx,ny,r,g,b,y,u,v;\n  mediump vec4 txl,ux,vx;  nx=vTextureCoord[0];\n  ny=vTextureCoord[1];\n  y=texture2D(Ytex,vec2(nx,ny)).r;\n  u=texture2D(Utex,vec2(nx,ny)).r;\n  v=texture2D(Vtex,vec2(nx,ny)).r;\n  y=1.1643*(y-0.0625);\n  u=u-0.5;\n  v=v-0.5;\n  r=y+1.5958*v;\n  g=y-0.39173*u-0.81290*v;\n  b=y+2.017*u;\n  float dist = distance(vec2(0.5,0.5),vYTextureCoord);\n  float distShadow = (dist-uHalfRadius) * uShadowOffsetScale;\n  float alphaShadow = texture2D(uStex, vec2(0.5,1.0-distShadow)).a;\n  vec4 colorShadow = vec4(0.0, 0.0, 0.0, 1.0-alphaShadow);\n  dist = (dist-uHalfRadius) * uTextureOffsetScale;\n  float alpha = texture2D(uFtex, vec2(0.5,dist)).a;\n  r = mix(r, 0.0, 1.0-alpha);\n  g = mix(g, 0.0, 1.0-alpha);\n  b = mix(b, 0.0, 1.0-alpha);\n  vec4 color = vec4(r,g,b,1.0);\n  color = mix(color, vec4(alpha, alpha, alpha, alpha), uHighlightLevel);\n  color = vec4(color.rgb, alpha);\n  gl_FragColor = mix(colorShadow,color,alpha);\n}\n";
        /**
         * Shared between setFrame on the frame-delivery thread and renderFrame on the render
         * thread.
         */
        ReentrantLock frameLock = new ReentrantLock();
        /**
         * Size the Y/U/V textures were last allocated for. A value of 0 makes the next renderFrame
         * allocate them again.
         */
        private int frameWidth, frameHeight;
        BaseVideoRenderer.Frame currentFrame;
        private final SurfaceTexture surfaceTexture;
        float mvpMatrix[] = new float[16];
        /**
         * Y, U and V texture names, used in that order on the first three texture units. A value
         * of 0 in slot 0 means none have been created yet.
         */
        int[] textureIds = new int[3];

        /**
         * Runs on the thread that creates the renderer, before any GL exists, so it only prepares
         * vertex data. context must be assigned before buildMesh, which reads display metrics from
         * it. Each array is copied into a native-order direct buffer, the kind that GLES20's
         * client-side pointer calls read from. Every buffer is rewound to position 0 because GL
         * reads from the buffer's current position.
         */
        RenderThread(SurfaceTexture surfaceTexture, Context context, PreviewRenderer owner) {
            this.context = context;
            this.surfaceTexture = surfaceTexture;
            this.owner = owner;
            buildMesh(owner, (float) owner.viewSize, false);
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(meshPositions.length * 4);
            allocateDirect.order(ByteOrder.nativeOrder());
            positionBufA = allocateDirect.asFloatBuffer();
            positionBufA.put(meshPositions);
            positionBufA.position(0);
            ByteBuffer allocateDirect2 = ByteBuffer.allocateDirect(meshTexCoords.length * 4);
            allocateDirect2.order(ByteOrder.nativeOrder());
            texBufA = allocateDirect2.asFloatBuffer();
            texBufA.put(meshTexCoords);
            texBufA.position(0);
            ByteBuffer allocateDirect3 = ByteBuffer.allocateDirect(ringIndices.length * 2);
            allocateDirect3.order(ByteOrder.nativeOrder());
            indexBufA = allocateDirect3.asShortBuffer();
            indexBufA.put(ringIndices);
            indexBufA.position(0);
            ByteBuffer allocateDirect4 = ByteBuffer.allocateDirect(meshPositionsPaired.length * 4);
            allocateDirect4.order(ByteOrder.nativeOrder());
            positionBufB = allocateDirect4.asFloatBuffer();
            positionBufB.put(meshPositionsPaired);
            positionBufB.position(0);
            ByteBuffer allocateDirect5 = ByteBuffer.allocateDirect(meshTexCoordsPaired.length * 4);
            allocateDirect5.order(ByteOrder.nativeOrder());
            texBufB = allocateDirect5.asFloatBuffer();
            texBufB.put(meshTexCoordsPaired);
            texBufB.position(0);
            ByteBuffer allocateDirect6 = ByteBuffer.allocateDirect(wideIndices.length * 2);
            allocateDirect6.order(ByteOrder.nativeOrder());
            indexBufB = allocateDirect6.asShortBuffer();
            indexBufB.put(wideIndices);
            indexBufB.position(0);
        }

        /**
         * Binds the context only when the current context or draw surface differs, so repeated
         * draws skip the rebinding call. A failure sets failed, and drawing carries on anyway.
         */
        private void makeCurrent() {
            EGL10 egl10 = egl;
            if (!eglContext.equals(egl10.eglGetCurrentContext()) || !eglSurface.equals(egl.eglGetCurrentSurface(12377))) {
                EGL10 egl102 = egl;
                EGLDisplay eGLDisplay = eglDisplay;
                EGLSurface eGLSurface = eglSurface;
                if (!egl102.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, eglContext)) {
                    failed = true;
                }
            }
        }

        /**
         * Any error code other than the one compared here is logged in hex through the shared
         * static logger, passed to onEglError, and sets failed.
         */
        private void checkEglError() {
            int n = egl.eglGetError();
            if (n != 12288) {
                renderHandler.log(Logger2.LogLevel.ERR, "EGL error = 0x" + Integer.toHexString(n));
                onEglError();
                failed = true;
            }
        }

        /**
         * Any nonzero GL error is logged in hex and sets failed.
         */
        private void checkGlError(String op) {
            int glError = GLES20.glGetError();
            if (glError != 0) {
                renderHandler.log(Logger2.LogLevel.ERR, "GL error = 0x" + Integer.toHexString(glError));
                onEglError();
                failed = true;
            }
        }

        /**
         * Asks for a single matching config. If the call fails or reports no matches it returns
         * null, and initEgl then sets failed.
         */
        private EGLConfig chooseConfig() {
            int[] numConfigs = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (egl.eglChooseConfig(eglDisplay, eglConfigAttribs(), configs, 1, numConfigs) && numConfigs[0] > 0) {
                return configs[0];
            }
            return null;
        }

        /**
         * Compiles and links the band program, then caches its attribute and uniform locations for
         * drawAAFrame. The GL context must already be current, so run() calls this only after
         * initEgl.
         */
        private void initAAProgram() {
            int compileShader = compileShader(35633, vertexShaderAA);
            int compileShader2 = compileShader(35632, fragmentShaderAA);
            aaProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(aaProgram, compileShader);
            GLES20.glAttachShader(aaProgram, compileShader2);
            GLES20.glLinkProgram(aaProgram);
            attribPosition = GLES20.glGetAttribLocation(aaProgram, "aPosition");
            attribTextureCoord = GLES20.glGetAttribLocation(aaProgram, "aTextureCoord");
            uniformMvp = GLES20.glGetUniformLocation(aaProgram, "uMVPMatrix");
            uniformTexAdj = GLES20.glGetUniformLocation(aaProgram, "uTextureAdj");
            uniformHighlight = GLES20.glGetUniformLocation(aaProgram, "uHighlightLevel");
            uniformHalfRadius = GLES20.glGetUniformLocation(aaProgram, "uHalfRadius");
            uniformTextureOffsetScale = GLES20.glGetUniformLocation(aaProgram, "uTextureOffsetScale");
            uniformShadowScale = GLES20.glGetUniformLocation(aaProgram, "uShadowOffsetScale");
            uniformYTex = GLES20.glGetUniformLocation(aaProgram, "Ytex");
            uniformUTex = GLES20.glGetUniformLocation(aaProgram, "Utex");
            uniformVTex = GLES20.glGetUniformLocation(aaProgram, "Vtex");
            uniformFTex = GLES20.glGetUniformLocation(aaProgram, "uFtex");
            uniformSTex = GLES20.glGetUniformLocation(aaProgram, "uStex");
        }

        /**
         * Builds the disc program the same way and caches the locations ending in B for
         * drawSimpleFrame.
         */
        private void initSimpleProgram() {
            int compileShader = compileShader(35633, vertexShaderSimple);
            int compileShader2 = compileShader(35632, fragmentShaderSimple);
            simpleProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(simpleProgram, compileShader);
            GLES20.glAttachShader(simpleProgram, compileShader2);
            GLES20.glLinkProgram(simpleProgram);
            attribPositionB = GLES20.glGetAttribLocation(simpleProgram, "aPosition");
            attribTextureCoordB = GLES20.glGetAttribLocation(simpleProgram, "aTextureCoord");
            uniformMvpB = GLES20.glGetUniformLocation(simpleProgram, "uMVPMatrix");
            uniformTexAdjB = GLES20.glGetUniformLocation(simpleProgram, "uTextureAdj");
            uniformHighlightB = GLES20.glGetUniformLocation(simpleProgram, "uHighlightLevel");
            uniformYTexB = GLES20.glGetUniformLocation(simpleProgram, "Ytex");
            uniformUTexB = GLES20.glGetUniformLocation(simpleProgram, "Utex");
            uniformVTexB = GLES20.glGetUniformLocation(simpleProgram, "Vtex");
        }

        /**
         * Uploads a 1×32 ARGB column built from a fixed table; the band shader reads only its
         * alpha, sampled by distance. Upload copies the pixels into the GL texture, which is why
         * the bitmap can be recycled right away.
         */
        private void createAAFilterTexture() {
            int[] iArr = new int[1];
            GLES20.glGenTextures(1, iArr, 0);
            checkGlError("createAAFilter 1");
            int n = iArr[0];
            Bitmap createBitmap = Bitmap.createBitmap(1, 32, Bitmap.Config.ARGB_8888);
            createBitmap.copyPixelsFromBuffer(IntBuffer.wrap(new int[]{-16777216, -16777216, -16777216, -33554432, -50331648, -67108864, -83886080, -100663296, -117440512, -150994944, -184549376, -218103808, -251658240, -285212672, -318767104, -369098752, -402653184, -452984832, -486539264, -536870912, -587202560, -637534208, -687865856, -738197504, -788529152, -838860800, -889192448, -905969664, -939524096, -989855744, -1023410176, -1040187392}));
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, n);
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, createBitmap, 0);
            checkGlError("createAAFilter 2");
            createBitmap.recycle();
        }

        /**
         * Draws the 36 band quads between innerRadius and the outer edge. Coordinates map position
         * to texture as (p + 1) / 2, so the inner rim sits innerRadius / 2 from the centre. Worked
         * at density 2 (innerRadius 0.7222, ringRadiusA 0.00889): uHalfRadius = 0.3611, the band
         * is 0.5 - 0.3611 = 0.1389 wide, and renderRadius = 0.1344. The fade scale becomes 1 /
         * (0.1389 - 0.1344) = 225, which crosses the whole filter column within 0.0044 texture
         * units. With ringRadiusA at 0.2778, renderRadius is 0 and the scale drops to 7.2,
         * spreading the fade over the full band.
         */
        private void drawAAFrame(float xa, float xb, float ya, float yb) {
            GLES20.glUseProgram(aaProgram);
            GLES20.glVertexAttribPointer(attribPosition, 3, GLES20.GL_FLOAT, false, 12, positionBufB);
            GLES20.glEnableVertexAttribArray(attribPosition);
            GLES20.glVertexAttribPointer(attribTextureCoord, 2, GLES20.GL_FLOAT, false, 8, texBufB);
            GLES20.glEnableVertexAttribArray(attribTextureCoord);
            GLES20.glUniform4f(uniformTexAdj, xa, xb, ya, yb);
            GLES20.glUniform1f(uniformHighlight, highlightLevel);
            float f = innerRadius;
            float innerRadiusHalf = f / 2f;
            float renderRadius = (1f - (f + ringRadiusA)) / 2;
            float invHalfRadius = 0.5f - innerRadiusHalf;
            GLES20.glUniform1f(uniformHalfRadius, innerRadiusHalf);
            GLES20.glUniform1f(uniformTextureOffsetScale, 0.5f / (invHalfRadius - renderRadius) * 2);
            float f2 = shadowScale;
            // 1 / bandWidth, which is 7.2 in the example above: at shadowScale 1 the shadow lookup
            // crosses the whole column exactly from the inner rim to the outer edge, and at 2 it
            // does so in half the distance.
            float f3 = 0.5f / invHalfRadius * 2;
            GLES20.glUniform1f(uniformShadowScale, f3 * f2);
            // Video planes are on units 0 to 2 (filled by uploadFrame); the fade and shadow
            // samplers read units 3 and 4.
            GLES20.glUniform1i(uniformYTex, 0);
            GLES20.glUniform1i(uniformUTex, 1);
            GLES20.glUniform1i(uniformVTex, 2);
            GLES20.glUniform1i(uniformFTex, 3);
            GLES20.glUniform1i(uniformSTex, 4);
            GLES20.glUniformMatrix4fv(uniformMvp, 1, false, mvpMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, wideIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBufB);
        }

        /**
         * Draws the inner disc as a fan of 36 triangles around the centre vertex, using the same
         * texture scale and offset and the same matrix as the band.
         */
        private void drawSimpleFrame(float xa, float xb, float ya, float yb) {
            GLES20.glUseProgram(simpleProgram);
            GLES20.glVertexAttribPointer(attribPositionB, 3, GLES20.GL_FLOAT, false, 12, positionBufA);
            GLES20.glEnableVertexAttribArray(attribPositionB);
            GLES20.glVertexAttribPointer(attribTextureCoordB, 2, GLES20.GL_FLOAT, false, 8, texBufA);
            GLES20.glEnableVertexAttribArray(attribTextureCoordB);
            GLES20.glUniform4f(uniformTexAdjB, xa, xb, ya, yb);
            GLES20.glUniform1f(uniformHighlightB, highlightLevel);
            GLES20.glUniformMatrix4fv(uniformMvpB, 1, false, mvpMatrix, 0);
            GLES20.glUniform1i(uniformYTexB, 0);
            GLES20.glUniform1i(uniformUTexB, 1);
            GLES20.glUniform1i(uniformVTexB, 2);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, ringIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBufA);
        }

        /**
         * Runs on the render thread for each requestDraw. It does nothing until the first frame
         * has arrived. frameLock is held from the clear through the buffer swap, so setFrame
         * cannot recycle the frame while its planes are being uploaded.
         */
        private void renderFrame() {
            if (currentFrame == null) {
                return;
            }
            makeCurrent();
            frameLock.lock();
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(16384);
            // The first frame always allocates, because run() zeroes the sizes; so does any frame
            // after uploadFrame rejected a buffer.
            if (frameWidth != currentFrame.getWidth() || frameHeight != currentFrame.getHeight()) {
                allocateTextures(currentFrame);
            }
            uploadFrame(currentFrame);
            float xa = aspectScale;
            float xb;
            float ya;
            float yb;
            // Fit the frame's shorter side to the circle and center the longer one
            if (currentFrame.getWidth() < currentFrame.getHeight()) {
                // Example with aspectScale 1.3846 and a 480×640 frame: the x scale is 1.3846 with
                // offset (1 - 1.3846) / 2 = -0.1923, and the y scale is 0.75 × 1.3846 = 1.0385
                // with offset -0.0192. Each offset keeps texture coordinate 0.5 fixed, so scaling
                // happens about the centre.
                float currentScale = aspectScale;
                float xCalc = ((float) currentFrame.getWidth() / (float) currentFrame.getHeight()) * currentScale;
                xb = xCalc;
                yb = (1f - xCalc) / 2;
                ya = (1f - currentScale) / 2;
            } else {
                float currentScale = aspectScale;
                // The landscape case swaps roles: the x scale becomes (height / width) ×
                // aspectScale and the y scale takes aspectScale, each with its own centring
                // offset.
                float yCalc2 = ((float) currentFrame.getHeight() / (float) currentFrame.getWidth()) * currentScale;
                xb = xa;
                xa = yCalc2;
                yb = (1f - currentScale) / 2;
                ya = (1f - yCalc2) / 2;
            }
            Matrix.setIdentityM(mvpMatrix, 0);
            // owner.scale is written by startFade's animator (0.2 to 1). The x axis is negated for
            // frames marked mirrored.
            float scale = owner.scale;
            Matrix.scaleM(mvpMatrix, 0, ((currentFrame.isMirroredX() ? -1.0f : 1.0f) * 1.0f) * scale, scale, 1.0f);
            drawAAFrame(xa, xb, ya, yb);
            drawSimpleFrame(xa, xb, ya, yb);
            EGL10 egl10 = egl;
            EGLDisplay eGLDisplay = eglDisplay;
            EGLSurface eGLSurface = eglSurface;
            // A failed swap sets failed, and checkEglError then logs whatever error EGL reports.
            if (!egl10.eglSwapBuffers(eGLDisplay, eGLSurface)) {
                failed = true;
            }
            checkEglError();
            frameLock.unlock();
        }

        /**
         * Called once Looper.loop has returned in run(), so it runs on the thread that owns the
         * context.
         */
        private void destroyEgl() {
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }

        // Builds a triangle fan for the video disc and a triangle strip ring around it
        private void buildMesh(PreviewRenderer owner, float radius, boolean setupOnly) {
            // 36 segments of 10 degrees each. The angle loop visits 0 to 360, which is 37 steps,
            // and skips step 0, so vertex 0 of meshPositions stays at the origin with texture
            // (0.5, 0.5) as the fan centre. Vertices 1 to 36 lie on the inner rim at 10 to 360
            // degrees.
            short s = 36;
            if (!setupOnly) {
                int vertexCount = s + 1;
                meshPositions = new float[vertexCount * 3];
                float[] fArr = new float[vertexCount * 2];
                meshTexCoords = fArr;
                // Paired arrays hold the 36 inner-rim vertices in their first half and the
                // matching 36 outer-rim vertices in their second half, so inner vertex k pairs
                // with vertex k + 36.
                meshPositionsPaired = new float[s * 6];
                meshTexCoordsPaired = new float[s * 4];
                fArr[0] = 0.5f;
                fArr[1] = 0.5f;
            }
            // Band width is 50 dp in pixels. The constructor passes viewSize as radius, which
            // makes sizeRatio 1; with density 2 that gives innerRadius (360 - 100) / 360 = 0.7222,
            // ringOffsetA 0.2778 and ringOffsetB 1.3846.
            float ringWidth = context.getResources().getDisplayMetrics().density * 25f * 2f;
            float sizeRatio = radius / ((float) owner.viewSize);
            float ringOffsetAndRadius = (((float) owner.viewSize) - ringWidth / sizeRatio) / ((float) owner.viewSize);
            ringRadiusA = ((context.getResources().getDisplayMetrics().density * 0.8f) * 2.0f) / sizeRatio;
            ringRadiusA /= (float) owner.viewSize;
            ringRadiusB = ringRadiusA;
            innerRadius = ringOffsetAndRadius;
            outerRadius = 1.0f;
            ringOffsetA = 1f - ringOffsetAndRadius;
            ringOffsetB = 1f / ringOffsetAndRadius;
            // 1 / innerRadius maps the disc rim's texture coordinate, 0.5 + 0.3611 = 0.8611, to
            // exactly 1.0 after centring (0.8611 × 1.3846 - 0.1923), so the frame fills the inner
            // disc.
            aspectScale = ringOffsetB;
            int angle = 0;
            int t = 0;
            while (angle <= 360) {
                float cos3 = innerRadius * (float) Math.cos((double) (angle * 0.017453292f));
                float sin3 = innerRadius * (float) Math.sin((double) (angle * 0.017453292f));
                float cos4 = this.outerRadius * (float) Math.cos((double) (angle * 0.017453292f));
                float sin4 = this.outerRadius * (float) Math.sin((double) (angle * 0.017453292f));
                // t is one ahead of the paired index, because paired arrays have no centre vertex.
                if (t != 0) {
                    this.meshPositions[(t * 3) + 0] = cos3;
                    this.meshPositions[(t * 3) + 1] = sin3;
                    this.meshTexCoords[(t * 2) + 0] = (cos3 + 1.0f) / 2.0f;
                    this.meshTexCoords[(t * 2) + 1] = 1.0f - ((sin3 + 1.0f) / 2.0f);
                    this.meshPositionsPaired[((t - 1) * 3) + 0] = cos3;
                    this.meshPositionsPaired[((t - 1) * 3) + 0 + (this.meshPositionsPaired.length / 2)] = cos4;
                    this.meshPositionsPaired[((t - 1) * 3) + 1] = sin3;
                    this.meshPositionsPaired[((t - 1) * 3) + 1 + (this.meshPositionsPaired.length / 2)] = sin4;
                    this.meshTexCoordsPaired[((t - 1) * 2) + 0] = (cos3 + 1.0f) / 2.0f;
                    this.meshTexCoordsPaired[((t - 1) * 2) + 0 + (this.meshTexCoordsPaired.length / 2)] = (cos4 + 1.0f) / 2.0f;
                    this.meshTexCoordsPaired[((t - 1) * 2) + 1] = 1.0f - ((sin3 + 1.0f) / 2.0f);
                    this.meshTexCoordsPaired[((t - 1) * 2) + 1 + (this.meshTexCoordsPaired.length / 2)] = 1.0f - ((sin4 + 1.0f) / 2.0f);
                }
                angle += 10;
                t++;
            }
            if (!setupOnly) {
                // t is 37 here, which gives 36 triangles, the same count used for both index
                // arrays.
                int triangleCount = t - 1;
                this.ringIndices = new short[triangleCount * 3];
                short s4 = 1;
                int i3;
                // Fan triangles are (0, k, k + 1) for k = 1 to 35; slot 0 of each triple keeps
                // Java's default 0, the centre vertex.
                for (i3 = 0; i3 < t - 2; i3++) {
                    this.ringIndices[(i3 * 3) + 1] = s4;
                    s4++;
                    this.ringIndices[(i3 * 3) + 2] = s4;
                }
                // Closes the fan with (0, 36, 1) so the last segment joins the first.
                this.ringIndices[(i3 * 3) + 1] = s4;
                this.ringIndices[(i3 * 3) + 2] = 1;
                // Each segment gets two triangles, (k, k+1, k+36) and (k+36, k+1, k+37), where k+1
                // wraps from 36 back to 0. That makes 36 × 6 = 216 indices.
                this.wideIndices = new short[triangleCount * 6];
                short s6 = 0;
                short next;
                for (short t2 = 0; t2 < s; t2 = next) {
                    this.wideIndices[s6] = t2;
                    s6++;
                    next = (short) (t2 + 1);
                    short wrapped = next == s ? 0 : next;
                    this.wideIndices[s6] = wrapped;
                    s6++;
                    short outer = (short) (t2 + s);
                    this.wideIndices[s6] = outer;
                    s6++;
                    this.wideIndices[s6] = outer;
                    s6++;
                    this.wideIndices[s6] = wrapped;
                    s6++;
                    this.wideIndices[s6] = (short) (wrapped + s);
                    s6++;
                }
            }
        }

        /**
         * Attribute key/value pairs closed by a terminator, passed to eglChooseConfig.
         */
        private int[] eglConfigAttribs() {
            return new int[]{12352, 4, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 0, 12326, 0, 12344};
        }

        /**
         * Runs first on the render thread. Each failed step sets failed, and setup still goes on
         * to the next step.
         */
        private void initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                failed = true;
            }
            if (!egl.eglInitialize(eglDisplay, new int[2])) {
                failed = true;
            }
            eglConfig = chooseConfig();
            if (eglConfig == null) {
                failed = true;
            }
            eglContext = createContext(egl, eglDisplay, eglConfig);
            EGLSurface eGLSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, (int[]) null);
            eglSurface = eGLSurface;
            // Surface creation that fails with the one error code compared here returns quietly,
            // without marking failure or making anything current. Any other failure is reported
            // and sets failed.
            if (eGLSurface == null || eGLSurface == EGL10.EGL_NO_SURFACE) {
                if (egl.eglGetError() != 12299) {
                    onEglError();
                    failed = true;
                } else {
                    return;
                }
            }
            EGL10 egl10 = egl;
            EGLDisplay eGLDisplay = eglDisplay;
            EGLSurface eGLSurface2 = eglSurface;
            if (!egl10.eglMakeCurrent(eGLDisplay, eGLSurface2, eGLSurface2, eglContext)) {
                onEglError();
                failed = true;
            }
            gl = eglContext.getGL();
        }

        /**
         * Selects the given unit, binds the texture, and allocates an uninitialised single-channel
         * image of the given size. uploadFrame fills it later with glTexSubImage2D, which needs a
         * matching size.
         */
        static void setupTexture(int unit, int textureId, int width, int height) {
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glTexParameterf(3553, 10241, 9728.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLES20.glTexImage2D(3553, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, (Buffer) null);
        }

        static int compileShader(int type, String shaderCode) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            return shader;
        }

        private void onEglError() {
        }

        /**
         * Runs on the render thread as the message handler, so myLooper is the render looper.
         * Quitting it makes Looper.loop return in run().
         */
        private void quitLooper() {
            Looper.myLooper().quit();
        }

        /**
         * Creates a context that shares with no other context, for the GLES20 calls used
         * throughout.
         */
        EGLContext createContext(EGL10 egl102, EGLDisplay eGLDisplay, EGLConfig eGLConfig) {
            return egl102.eglCreateContext(eGLDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, new int[]{12440, 2, 12344});
        }

        /**
         * Called on whatever thread delivers SDK frames. It recycles the previous frame under
         * frameLock before storing the new one, so a frame that arrives between two draws is
         * recycled without ever being shown.
         */
        void setFrame(BaseVideoRenderer.Frame frame) {
            frameLock.lock();
            BaseVideoRenderer.Frame frame2 = currentFrame;
            if (frame2 != null) {
                frame2.recycle();
            }
            currentFrame = frame;
            frameLock.unlock();
        }

        /**
         * The order matters: the looper must be prepared before the handler binds to it, EGL must
         * exist before any GL call, and programs and textures must be built before ready is
         * published. Looper.loop blocks until quitLooper runs, and teardown follows.
         */
        public void run() {
            setName("PublisherViewRenderer");
            Looper.prepare();
            handler = new RenderHandler(this);
            initEgl();
            checkGlError("setup 1.0");
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(16384);
            initSimpleProgram();
            initAAProgram();
            GLES20.glActiveTexture(33987);
            GlTextures.createTexture(9729);
            createAAFilterTexture();
            // Zeroed so that the first frame allocates the Y/U/V textures in renderFrame.
            frameWidth = 0;
            frameHeight = 0;
            synchronized (readyLock) {
                ready = true;
                readyLock.notify();
            }
            Looper.loop();
            destroyEgl();
            synchronized (readyLock) {
                ready = false;
            }
        }

        public RenderHandler getHandler() {
            return handler;
        }

        /**
         * Frees the previous three textures when present. Chroma planes are half size, rounded up:
         * 641×481 gives Y at 641×481 and U and V at 321×241.
         */
        void allocateTextures(BaseVideoRenderer.Frame frame) {
            if (textureIds[0] != 0) {
                GLES20.glDeleteTextures(3, textureIds, 0);
            }
            GLES20.glGenTextures(3, textureIds, 0);
            int width = frame.getWidth();
            int height = frame.getHeight();
            int halfW = (width + 1) >> 1;
            int halfH = (height + 1) >> 1;
            setupTexture(33984, textureIds[0], width, height);
            setupTexture(33985, textureIds[1], halfW, halfH);
            setupTexture(33986, textureIds[2], halfW, halfH);
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
        }

        /**
         * Expects one buffer holding the full Y plane followed by the U and V planes. clear() sets
         * the limit to capacity, so remaining() is the capacity: 640×480 must be 307200 + 2 ×
         * 76800 = 460800 bytes. On a mismatch it zeroes the sizes so the next draw reallocates,
         * and the current draw shows whatever the textures already hold.
         */
        void uploadFrame(BaseVideoRenderer.Frame frame) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int halfW = (width + 1) >> 1;
            int halfH = (height + 1) >> 1;
            int yPixels = width * height;
            int uvPixels = halfW * halfH;
            ByteBuffer yuvPlane = frame.getBuffer();
            if (yuvPlane == null) {
                return;
            }
            yuvPlane.clear();
            ByteBuffer buffer = yuvPlane;
            if (buffer.remaining() != (uvPixels * 2) + yPixels) {
                frameWidth = 0;
                frameHeight = 0;
                return;
            }
            buffer.position(0);
            GLES20.glPixelStorei(3317, 1);
            GLES20.glPixelStorei(3333, 1);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureIds[0]);
            GLES20.glTexSubImage2D(3553, 0, 0, 0, width, height, 6409, GLES20.GL_UNSIGNED_BYTE, buffer);
            // Each upload reads from the buffer's position, so the position is moved to the start
            // of each plane before it is sent.
            buffer.position(yPixels);
            GLES20.glActiveTexture(33985);
            GLES20.glBindTexture(3553, textureIds[1]);
            GLES20.glTexSubImage2D(3553, 0, 0, 0, halfW, halfH, 6409, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.position(yPixels + uvPixels);
            GLES20.glActiveTexture(33986);
            GLES20.glBindTexture(3553, textureIds[2]);
            GLES20.glTexSubImage2D(3553, 0, 0, 0, halfW, halfH, 6409, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
    }

    private Context context;
    /**
     * Run from doFrame when the intro fade starts.
     */
    private Runnable frameListener;

    /**
     * Run on the first real drag movement of each gesture.
     */
    Runnable dragStartListener;
    private float density;
    private boolean touchValid;
    private float touchDownRawX;
    private float touchDownRawY;
    private float dragOffsetX;
    private float dragOffsetY;
    private boolean moved;

    /**
     * Set by startFade. From then on doFrame stops starting the fade and sends a draw request
     * every vsync.
     */
    private boolean animating;
    private boolean expanded;
    /**
     * True while snapToEdge is animating; touches are refused for that time.
     */
    private boolean returning;
    /**
     * Uniform scale for the render matrix, read on the render thread. It is 0 until startFade's
     * animator first updates it.
     */
    public float scale;
    /**
     * Starting centre for startFade's movement.
     */
    float[] lastPosition = new float[]{0.0f, 0.0f};
    /**
     * Side of the square view in pixels: 180 dp rounded, so 360 at density 2.
     */
    private int viewSize;
    private TextureView textureView;
    private RenderThread renderThread;
    /**
     * Static logger shared with RenderThread's error checks; each new renderer replaces it.
     */
    private static Logger2 renderHandler;

    /**
     * The view is square and non-opaque, so the transparent pixels outside the drawn circle show
     * what lies behind it.
     */
    PreviewRenderer(Context context2, Runnable listener, Logger2 handler) {
        this.context = context2;
        this.frameListener = listener;
        renderHandler = handler;
        viewSize = Math.round(context2.getResources().getDisplayMetrics().density * 180.0f);
        TextureView textureView2 = new TextureView(context2);
        this.textureView = textureView2;
        textureView2.setLayoutParams(new ViewGroup.LayoutParams(viewSize, viewSize));
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Refuses every event while a snap animation runs, so a new drag cannot fight it.
                if (returning) {
                    return false;
                }
                density = context.getResources().getDisplayMetrics().density;
                // A press is accepted only inside the inscribed circle. Returning false otherwise
                // lets the corners pass the press through. The drag offset stores where the view
                // was grabbed relative to its translation.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isInsideCircle(motionEvent)) {
                        touchDownRawX = motionEvent.getRawX();
                        touchDownRawY = motionEvent.getRawY();
                        dragOffsetX = motionEvent.getRawX() - v.getTranslationX();
                        dragOffsetY = motionEvent.getRawY() - v.getTranslationY();
                        touchValid = true;
                        return true;
                    }
                    touchValid = false;
                    return false;
                } else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    // A release within 5 dp of the press on both axes counts as a tap; any other
                    // release snaps the view. Actions other than press, move and release are
                    // consumed and ignored.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        moved = false;
                        touchValid = false;
                        float dx = Math.abs(motionEvent.getRawX() - touchDownRawX) / density;
                        float dy = Math.abs(motionEvent.getRawY() - touchDownRawY) / density;
                        if (dx < 5.0f && dy < 5.0f) {
                            performClick();
                        } else {
                            snapToEdge();
                        }
                    }
                    return true;
                } else if (!touchValid) {
                    return false;
                } else {
                    // Moves are swallowed until the finger is at least 5dp from the press on either
                    // axis.
                    if (Math.abs(motionEvent.getRawX() - touchDownRawX) / density < 5.0f && Math.abs(motionEvent.getRawY() - touchDownRawY) / density < 5.0f) {
                        return true;
                    }
                    // moved is reset on release, so this fires once per gesture.
                    if (!moved && dragStartListener != null) {
                        dragStartListener.run();
                        moved = true;
                    }
                    float x = motionEvent.getRawX() - dragOffsetX;
                    float y = motionEvent.getRawY() - dragOffsetY;
                    // Past the left or top edge the overshoot is measured in dp, compressed by
                    // dampen, and turned back into pixels, so the view resists being dragged off
                    // screen.
                    if (x <= 0.0f) {
                        x = -PreviewRenderer.this.dampen(-x / density) * density;
                    }
                    if (y <= 0.0f) {
                        y = -PreviewRenderer.this.dampen(-y / density) * density;
                    }
                    int rightMax = ((View) v.getParent()).getWidth();
                    int bottomMax = ((View) v.getParent()).getHeight();
                    // The right and bottom edges work the same way, measured from the view's far
                    // side: the part beyond the parent's size is dampened and added back to the
                    // edge.
                    if (((float) PreviewRenderer.this.viewSize) + x >= ((float) rightMax)) {
                        x = (((float) rightMax) + (density * PreviewRenderer.this.dampen(((x + ((float) PreviewRenderer.this.viewSize)) - ((float) rightMax)) / density))) - ((float) PreviewRenderer.this.viewSize);
                    }
                    if (((float) PreviewRenderer.this.viewSize) + y >= ((float) bottomMax)) {
                        y = (((float) bottomMax) + (density * PreviewRenderer.this.dampen(((y + ((float) PreviewRenderer.this.viewSize)) - ((float) bottomMax)) / density))) - ((float) PreviewRenderer.this.viewSize);
                    }
                    v.setTranslationX(x);
                    v.setTranslationY(y);
                    // Keeps the dragged bubble above its siblings.
                    v.bringToFront();
                    return true;
                }
            }
        });
    }

    // Rubber-band resistance for dragging past the parent's edges
    private float dampen(float f) {
        // Grows toward 30 dp but never reaches it: an overshoot of 100 dp gives 30 × (1 - 1 / (95
        // / 30 + 1)) = 22.8 dp, and 10 dp gives about 7.2 dp.
        float f2 = 30.0f;
        return (float) (((double) f2) * (1.0d - (1.0d / (((((double) f) * 0.95d) / ((double) f2)) + 1.0d))));
    }

    /**
     * Returns the target centre of the intro movement: half a view in from the parent's right and
     * bottom edges. When the view has no parent it returns (0, 0).
     */
    private float[] getBounds() {
        float[] fArr = {0.0f, 0.0f};
        View view = (View) textureView.getParent();
        if (view != null) {
            fArr[0] = ((float) view.getWidth()) - (((float) getSize()) / 2.0f);
            fArr[1] = ((float) view.getHeight()) - (((float) getSize()) / 2.0f);
        }
        return fArr;
    }

    private boolean isInsideCircle(MotionEvent motionEvent) {
        float f = ((float) viewSize) / 2.0f;
        // Compares squared distances from the view centre, with points on the circle counted as
        // outside; for a 360 px view the corner (0, 0) is exactly 180 away, so it is rejected.
        return ((motionEvent.getX() - f) * (motionEvent.getX() - f)) + ((motionEvent.getY() - f) * (motionEvent.getY() - f)) < f * f;
    }

    private void performClick() {
        if (textureView.hasOnClickListeners()) {
            textureView.callOnClick();
        }
    }

    /**
     * Starts four 300 ms animators whose listeners write RenderThread fields; doFrame's draw
     * requests pick up the new values. Collapsing moves ringRadiusA from ringOffsetA to
     * ringRadiusB, aspectScale from 1 to ringOffsetB, and shadowScale from 2 to 1. Expanding runs
     * each of these the other way. Highlight always falls from 0.75 to 0. With aspectScale at 1
     * the frame spreads over the whole circle, band included, instead of just the inner disc.
     */
    private void animateRenderer() {
        if (renderThread != null && !renderThread.failed) {
            float ringRadiusA = renderThread.ringOffsetA;
            float f = renderThread.ringRadiusB;
            float f2 = renderThread.ringOffsetB;
            float shadowFrom = 2.0f;
            float scaleTo = 1.0f;
            float shadowTo;
            if (expanded) {
                shadowTo = 2.0f;
                shadowFrom = 1.0f;
                float swap = f;
                f = ringRadiusA;
                ringRadiusA = swap;
            } else {
                shadowTo = 1.0f;
                scaleTo = f2;
                f2 = 1.0f;
            }
            ValueAnimator animator1 = ValueAnimator.ofFloat(new float[]{0.75f, 0.0f});
            animator1.setDuration(300);
            animator1.start();
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (renderThread != null) {
                        renderThread.highlightLevel = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    }
                }
            });
            ValueAnimator animator2 = ValueAnimator.ofFloat(new float[]{shadowFrom, shadowTo});
            animator2.setDuration(300);
            animator2.start();
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (renderThread != null) {
                        renderThread.shadowScale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    }
                }
            });
            ValueAnimator animator4 = ValueAnimator.ofFloat(new float[]{ringRadiusA, f});
            animator4.setDuration(300);
            animator4.start();
            animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (renderThread != null) {
                        renderThread.ringRadiusA = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    }
                }
            });
            ValueAnimator animator5 = ValueAnimator.ofFloat(new float[]{f2, scaleTo});
            animator5.setDuration(300);
            animator5.start();
            animator5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (renderThread != null) {
                        renderThread.aspectScale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    }
                }
            });
        }
    }

    /**
     * Sets the render scale from the animated value. It moves the view's centre linearly from (x0,
     * y0) to bounds by the animated fraction, then subtracts half the view to turn the centre into
     * a translation.
     */
    private void updatePosition(ValueAnimator animator, float x0, float y0, float[] bounds) {

        scale = ((Float) animator.getAnimatedValue()).floatValue();
        float halfView = ((float) viewSize) / 2.0f;

        textureView.setTranslationX(((bounds[0] - x0) * animator.getAnimatedFraction() + x0) - halfView);
        textureView.setTranslationY(((bounds[1] - y0) * animator.getAnimatedFraction() + y0) - halfView);
    }

    /**
     * Runs once, when doFrame first sees the render thread ready; setting animating blocks
     * repeats. Over 950 ms the bubble grows from 0.2 to full size while moving from lastPosition
     * toward getBounds.
     */
    private void startFade() {
        animating = true;
        float[] bounds = getBounds();
        float startX = lastPosition[0];
        float startY = lastPosition[1];
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.2f, 1.0f});
        valueAnimator.setDuration(950);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                updatePosition(animator, startX, startY, bounds);
            }
        });
    }

    /**
     * Snaps horizontally to x = 0 or x = width - viewSize, depending on which half the centre is
     * in. Vertically it clamps into the range from 45 dp down to height - viewSize. Example: width
     * 1080, viewSize 360 and translation 500 put the centre at 680, past 540, so the target is
     * 720.
     */
    private void snapToEdge() {
        float topMargin = density * 45.0f;
        final float[] finalPosition = {0.0f, textureView.getTranslationY()};
        final int width = ((View) textureView.getParent()).getWidth();
        final int height = ((View) textureView.getParent()).getHeight();
        if (textureView.getTranslationX() + (((float) viewSize) / 2.0f) > ((float) (width / 2))) {
            finalPosition[0] = (float) (width - viewSize);
        }
        if (textureView.getTranslationY() + ((float) viewSize) > ((float) height)) {
            finalPosition[1] = (float) (height - viewSize);
        } else if (textureView.getTranslationY() < topMargin) {
            finalPosition[1] = topMargin;
        }
        final float dx = textureView.getTranslationX() - finalPosition[0];
        final float dy = textureView.getTranslationY() - finalPosition[1];
        final float distance = (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
        if (distance != 0.0f) {
            // Takes one millisecond per 1.6 px, but no less than 150 ms: 400 px lasts 250 ms and
            // 100 px lasts 150. A distance of 0 skips the animation, so returning is never set.
            int animationDurationMS = Math.round(distance / 1.6f);
            if (animationDurationMS < 150) {
                animationDurationMS = 150;
            }
            returning = true;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setDuration((long) animationDurationMS);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The expression reduces to the animated fraction. Each update moves the
                    // current translation that fraction of the way to the target, so the motion
                    // eases in ahead of a straight line and lands exactly on the target when the
                    // fraction reaches 1.
                    float animationFraction = (distance * animator.getAnimatedFraction()) / distance;
                    float oneMinusFraction = 1.0f - animationFraction;
                    float newX = (textureView.getTranslationX() * oneMinusFraction) + (finalPosition[0] * animationFraction);
                    float newY = (oneMinusFraction * textureView.getTranslationY()) + (animationFraction * finalPosition[1]);
                    textureView.setTranslationX(newX);
                    textureView.setTranslationY(newY);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // Re-enables touch handling once the view has arrived.
                    returning = false;
                }

                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }
            });
            valueAnimator.start();
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    int getSize() {
        return viewSize;
    }

    /**
     * Over 400 ms the view fades to transparent and shrinks from 1 to 0.2. When the animation ends
     * it stops the render thread, waits for it on the UI thread, and clears the reference, which
     * also stops doFrame from posting itself again.
     */
    void fadeOut() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.2f});
        valueAnimator.setDuration(400);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                textureView.setAlpha(1.0f - animator.getAnimatedFraction());

                textureView.setScaleX(((Float) animator.getAnimatedValue()).floatValue());
                textureView.setScaleY(((Float) animator.getAnimatedValue()).floatValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                if (renderThread != null) {
                    RenderHandler handler = renderThread.getHandler();
                    if (handler != null) {
                        handler.requestStop();
                        try {
                            renderThread.join();
                        } catch (InterruptedException e) {
                        }
                    }
                    renderThread = null;
                }
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * Stores the new state before animating, because animateRenderer picks the direction of each
     * animation from it.
     */
    void setExpanded(boolean expanded2) {
        expanded = expanded2;
        animateRenderer();
    }

    /**
     * Runs on the UI thread each vsync and posts itself again as long as a render thread exists.
     * The first vsync with the thread ready starts the fade and notifies frameListener. After
     * that, each vsync sends one draw request, once the handler exists.
     */
    public void doFrame(long frameTimeNanos) {
        RenderHandler handler;
        if (renderThread != null) {
            if (renderThread.ready && !animating) {
                startFade();
                if (frameListener != null) {
                    frameListener.run();
                }
            }
            if (!(renderThread.getHandler() == null || !animating || (handler = renderThread.getHandler()) == null)) {
                handler.requestDraw();
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public View getView() {
        return textureView;
    }

    /**
     * Frames that arrive with no render thread are ignored.
     */
    public void onFrame(BaseVideoRenderer.Frame frame) {
        if (renderThread != null) {
            renderThread.setFrame(frame);
        }
    }

    /**
     * Stops the vsync loop, and with it all draw requests.
     */
    public void onPause() {
        Choreographer.getInstance().removeFrameCallback(this);
    }

    /**
     * Restarts the vsync loop only while a render thread exists.
     */
    public void onResume() {
        if (renderThread != null) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    /**
     * Creates a new render thread for each new surface; the width and height passed in are not
     * used, because the mesh is built from viewSize. The vsync loop starts at once, but doFrame
     * waits for ready before doing anything.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        renderThread = new RenderThread(surfaceTexture, context, this);
        renderThread.start();
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Stops the render looper and joins the thread so EGL teardown finishes before this returns.
     * An interrupted join is ignored, and the reference is cleared either way.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (renderThread == null) {
            return false;
        }
        RenderHandler renderHandler2 = renderThread.getHandler();
        if (renderHandler2 != null) {
            renderHandler2.requestStop();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }
        }
        renderThread = null;
        return false;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void onVideoPropertiesChanged(boolean z) {
    }

    public void setStyle(String key, String value) {
    }
}
