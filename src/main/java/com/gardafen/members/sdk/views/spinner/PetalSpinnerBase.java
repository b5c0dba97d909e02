/*
 * Draws a six-petal spinner from path data that is read once into a static list: three outer
 * petals and three inner ones, each a PathView child that fills its own Path. refresh drives each
 * frame. It asks the subclass for the inner color, sets the shared matrix with positionPetal,
 * rebuilds each petal's path with buildPath from a start shape, an end shape and fraction, and
 * then invalidates the views. Subclasses supply translateMatrix and updateColor, and they change
 * rotation, offsetRotation and fraction to animate. Because the matrix is shared, each
 * positionPetal call must come before the buildPath calls that depend on it.
 */
package com.gardafen.members.sdk.views.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import mathutil.FloatMath;

public abstract class PetalSpinnerBase extends FrameLayout {
    Handler handler;
    PathView topPetal;
    PathView innerTopPetal;
    PathView rightPetal;
    PathView innerRightPetal;
    PathView leftPetal;
    PathView innerLeftPetal;
    int secondaryColor;
    int primaryColor;
    /**
     * updateColor sets this on every refresh, and it is applied to the inner top and inner left
     * petals.
     */
    int currentColor;
    Matrix matrix;
    float density;

    /**
     * Blend position between each petal's start and end shapes; buildPath uses it, and so does the
     * subclass's updateColor.
     */
    float fraction = 0;
    float rotation;
    float offsetRotation;
    private float radius = 0f;
    float scale = 1f;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Shared by all instances. Each entry is a list holding one list of six-float segments, and
     * refresh reads entries 0 to 11 as start/end pairs.
     */
    public static List pathsData = new ArrayList();

    // Reads the per-path segment counts, then six floats per cubic segment
    public static void setPathsData(Context context) {
        // Clearing first keeps a reload from appending duplicate entries.
        pathsData.clear();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(context.getAssets().open("gardafen_sdk/tdspinner.data")));

            // Layout is a short path count, then one short segment count per path, then the floats
            // for all paths in order. For example, a count of 2 followed by 3 and 4 means 18
            // floats and then 24.
            int objs = in.readShort();
            short[] pointLens = new short[objs];
            for (int i = 0; i < objs; ++i) {
                pointLens[i] = in.readShort();
            }

            for (int i = 0; i < objs; ++i) {
                List obj = new ArrayList();
                List points = new ArrayList();
                for (int j = 0; j < pointLens[i]; ++j) {
                    points.add(new float[]{in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()});
                }
                obj.add(points);
                pathsData.add(obj);
            }
        } catch (Exception ex) {
        }
    }

    public PetalSpinnerBase(Context context) {
        super(context);
        init();
    }

    /**
     * Child view that fills its path with its anti-aliased paint; buildPath rewrites the path and
     * refresh invalidates the view so it redraws.
     */
    class PathView extends View {
        Path path = new Path();
        Paint paint;

        public PathView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }
    }

    public double toRadians(float angle) {
        // 0.017453292 is pi/180, so 90 degrees gives about 1.5708.
        return angle * 0.017453292F;
    }

    public void init() {
        // refresh reads indices 0 to 11, so the data is loaded unless at least 12 entries are
        // already present; one load serves every later instance.
        if (pathsData.size() < 12) {
            setPathsData(getContext());
        }

        density = getResources().getDisplayMetrics().density;
        handler = new Handler(Looper.getMainLooper());
        secondaryColor = 0xFF00B5E2;
        primaryColor = 0xFF5C068C;
        fraction = 0;

        // Adding order sets drawing order: each inner petal is added after its outer one and so
        // draws over it.
        topPetal = new PathView(getContext());
        addView(topPetal);
        innerTopPetal = new PathView(getContext());
        addView(innerTopPetal);

        rightPetal = new PathView(getContext());
        addView(rightPetal);
        innerRightPetal = new PathView(getContext());
        addView(innerRightPetal);

        leftPetal = new PathView(getContext());
        addView(leftPetal);
        innerLeftPetal = new PathView(getContext());
        addView(innerLeftPetal);

        matrix = new Matrix();
        // Outer petals take the primary color and inner ones the secondary; refresh later recolors
        // the inner top and inner left petals.
        topPetal.paint.setColor(primaryColor);
        innerTopPetal.paint.setColor(secondaryColor);
        rightPetal.paint.setColor(primaryColor);
        innerRightPetal.paint.setColor(secondaryColor);
        leftPetal.paint.setColor(primaryColor);
        innerLeftPetal.paint.setColor(secondaryColor);
    }

    /**
     * Each subpath starts at its last segment's end point, and the other segments are offsets
     * accumulated from there. Start and end values are combined with FloatMath.lerp by fraction,
     * and the closed path is then mapped through matrix. endPath needs at least as many subpaths
     * as startPath, and each end list at least as many segments as its start list.
     */
    public void buildPath(Path path, float fraction, List startPath, List endPath, Matrix matrix) {
        path.reset();
        for (int i = 0; i < startPath.size(); i++) {
            ArrayList startList = (ArrayList) startPath.get(i);
            ArrayList endList = (ArrayList) endPath.get(i);

            // The last segment's end point is stored in absolute coordinates, so it also serves as
            // the starting point.
            float startX = ((float[]) startList.get(startList.size() - 1))[4];
            float endX = ((float[]) endList.get(startList.size() - 1))[4];
            float startY = ((float[]) startList.get(startList.size() - 1))[5];
            float endY = ((float[]) endList.get(startList.size() - 1))[5];

            path.moveTo(FloatMath.lerp(startX, endX, fraction), FloatMath.lerp(startY, endY, fraction));

            // Segment coordinates are relative; offsets accumulate from the start point
            float bx = startX;
            float by = startY;
            float bx2 = endX;
            float by2 = endY;

            for (int j = 0; j < startList.size(); j++) {
                float[] data1 = (float[]) startList.get(j);
                float[] data2 = (float[]) endList.get(j);
                boolean lastItem = j == startList.size() - 1;
                // The final segment holds absolute coordinates and ends exactly at the start
                // point, closing the outline, so its base is zeroed.
                if (lastItem) {
                    bx = 0;
                    by = 0;
                    bx2 = 0;
                    by2 = 0;
                }
                path.cubicTo(
                        FloatMath.lerp(bx + data1[0], bx2 + data2[0], fraction),
                        FloatMath.lerp(by + data1[1], by2 + data2[1], fraction),
                        FloatMath.lerp(bx + data1[2], bx2 + data2[2], fraction),
                        FloatMath.lerp(by + data1[3], by2 + data2[3], fraction),
                        FloatMath.lerp(bx + data1[4], bx2 + data2[4], fraction),
                        FloatMath.lerp(by + data1[5], by2 + data2[5], fraction)
                );
                if (!lastItem) {
                    // Advance the base by this segment's end offset: a start of (10,20) and an
                    // offset end of (5,0) put the next segment's base at (15,20).
                    bx += data1[4];
                    bx2 += data2[4];
                    by += data1[5];
                    by2 += data2[5];
                }
            }
        }
        path.close();
        // The transform comes after closing, so every segment is mapped by the one matrix set by
        // positionPetal.
        path.transform(matrix);
    }

    public void refresh() {
        // Color is updated before the paths so the inner petals use this frame's color.
        updateColor();
        innerTopPetal.paint.setColor(currentColor);
        innerLeftPetal.paint.setColor(currentColor);
        // Each outer petal gets its own matrix for its angle just before its path is built.
        positionPetal(90, rotation);
        buildPath(topPetal.path, fraction, (List) pathsData.get(0), (List) pathsData.get(1), matrix);
        positionPetal(-29.53f, rotation);
        buildPath(rightPetal.path, fraction, (List) pathsData.get(4), (List) pathsData.get(5), matrix);
        positionPetal(-150.47f, rotation);
        buildPath(leftPetal.path, fraction, (List) pathsData.get(8), (List) pathsData.get(9), matrix);

        // All three inner petals share one matrix with no radial offset, rotated by
        // offsetRotation.
        positionPetal(-1, offsetRotation);
        buildPath(innerTopPetal.path, fraction, (List) pathsData.get(2), (List) pathsData.get(3), matrix);
        buildPath(innerRightPetal.path, fraction, (List) pathsData.get(6), (List) pathsData.get(7), matrix);
        buildPath(innerLeftPetal.path, fraction, (List) pathsData.get(10), (List) pathsData.get(11), matrix);

        topPetal.invalidate();
        innerTopPetal.invalidate();
        rightPetal.invalidate();
        innerRightPetal.invalidate();
        leftPetal.invalidate();
        innerLeftPetal.invalidate();
    }

    public float getLocalScale() {
        // Density 2 and scale 1 give 2.4.
        return 1.2f * density * scale;
    }

    public void positionPetal(float angle, float rotation) {
        // The fixed offset is applied first, so the scale and rotation that follow pivot on the
        // point it moves to the origin. Post calls apply in call order: translate, scale, rotate,
        // then the subclass translation.
        matrix.setTranslate(-315.443f, -383.68f);
        matrix.postScale(getLocalScale(), getLocalScale());
        float tx = 0f;
        float ty = 0f;

        // An angle of -1 means no radial offset
        if (angle != -1f) {
            // The offset is radius along (angle - rotation) degrees, with y negated because screen
            // y grows downward; angle 90 and rotation 0 give tx near 0 and ty equal to minus
            // radius.
            float degrees = angle - rotation;
            tx = (float) (radius * Math.cos(toRadians(degrees)));
            ty = -(float) (radius * Math.sin(toRadians(degrees)));
        }
        matrix.postRotate(rotation);
        translateMatrix(tx, ty);
    }

    /**
     * Called last in positionPetal to place the shape within this view.
     */
    public abstract void translateMatrix(float translateX, float translateY);

    /**
     * Must set currentColor; refresh calls it before building any path.
     */
    public abstract void updateColor();

    @Override
    public void setLayerType(int layerType, Paint paint) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds and invalidates all petal paths on every layout pass.
        refresh();
    }
}
