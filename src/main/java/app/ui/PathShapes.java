/*
 * Builds android.graphics.Path outlines for a width by height area, inset by strokeWidth so a
 * stroke of that width stays inside the bounds. Corners are arcs on ovals of side 2 times
 * cornerRadius. arcTo joins each arc to the current point with a straight line, so the straight
 * edges come from the gaps between arcs. Only rectanglePath closes its path. Angles follow
 * Android's clockwise convention, with 0 or 360 at the right and 90 at the bottom.
 */
package app.ui;

import android.graphics.Path;
import android.graphics.RectF;

public final class PathShapes {
    /**
     * The single instance is created in the static block; all methods are static, so it holds no
     * state.
     */
    public static final PathShapes INSTANCE;

    /**
     * Square top edge with rounded bottom corners. The path runs along the top from the inset
     * top-left point, then takes the bottom-right arc from the right side down. It then takes the
     * bottom-left arc from the bottom up to the left, and ends with a line up the left edge to y 0
     * rather than the inset, left open.
     */
    public static final Path semiRoundedPath(int width, int height, float strokeWidth, float cornerRadius) {
        float edgeDistance = strokeWidth;
        Path path = new Path();
        path.moveTo(strokeWidth, edgeDistance);
        float xPos = (float) width - strokeWidth;
        float edgeDistance2 = strokeWidth;
        path.lineTo(xPos, edgeDistance2);
        float k = (float) width - strokeWidth;
        float l = 2 * cornerRadius;
        float r = (float) height - strokeWidth;
        path.arcTo(new RectF(k - l, r - l, (float) width - strokeWidth, (float) height - strokeWidth), 360.0F, 90.0F);
        float s = (float) height - strokeWidth;
        path.arcTo(new RectF(edgeDistance2, s - l, 2 * cornerRadius + strokeWidth, (float) height - strokeWidth), 90.0F, 90.0F);
        path.lineTo(edgeDistance2, 0.0F);
        return path;
    }

    /**
     * Four quarter arcs run clockwise from the top-right corner. For width 100, height 50, stroke
     * 2 and radius 8, the diameter is 16, the right ovals span x 82 to 98 and the left ones x 2 to
     * 18. The top ovals span y 2 to 18 and the bottom ones y 32 to 48, and arcTo draws the
     * straight edges between them.
     */
    public static final Path roundedRectPath(int width, int height, float strokeWidth, float cornerRadius) {
        float diameter = 2 * cornerRadius;
        Path path = new Path();
        path.moveTo(cornerRadius, strokeWidth);
        float xRight = (float) width - strokeWidth;
        float xLeft = xRight - diameter;
        float bottomTop = diameter + strokeWidth;
        path.arcTo(new RectF(xLeft, strokeWidth, xRight, bottomTop), 270.0F, 90.0F);
        float heightBottom = (float) height - strokeWidth;
        float heightTop = heightBottom - diameter;
        path.arcTo(new RectF(xLeft, heightTop, xRight, heightBottom), 360.0F, 90.0F);
        path.arcTo(new RectF(strokeWidth, heightTop, bottomTop, heightBottom), 90.0F, 90.0F);
        path.arcTo(new RectF(strokeWidth, strokeWidth, bottomTop, bottomTop), 180.0F, 90.0F);
        return path;
    }

    /**
     * Rounded top corners only: the top-right arc, straight lines down the right side and across
     * the bottom at the inset, then the top-left arc, joined from the bottom-left point.
     */
    public static final Path cornerCutPath(int width, int height, float strokeWidth, float cornerRadius) {
        float diameter = 2 * cornerRadius;
        Path path = new Path();
        path.moveTo(cornerRadius, strokeWidth);
        float xRight = (float) width - strokeWidth;
        float xLeft = xRight - diameter;
        float bottomTop = diameter + strokeWidth;
        path.arcTo(new RectF(xLeft, strokeWidth, xRight, bottomTop), 270.0F, 90.0F);
        path.lineTo(xRight, (float) height - strokeWidth);
        path.lineTo(strokeWidth, (float) height - strokeWidth);
        path.arcTo(new RectF(strokeWidth, strokeWidth, bottomTop, bottomTop), 180.0F, 90.0F);
        return path;
    }

    /**
     * Closed rectangle through the four corners inset by strokeWidth.
     */
    public static final Path rectanglePath(int width, int height, float strokeWidth) {
        Path path = new Path();
        path.moveTo(strokeWidth, strokeWidth);
        path.lineTo((float) width - strokeWidth, strokeWidth);
        path.lineTo((float) width - strokeWidth, (float) height - strokeWidth);
        path.lineTo(strokeWidth, (float) height - strokeWidth);
        path.close();
        return path;
    }

    private PathShapes() {
    }

    static {
        PathShapes instance = new PathShapes();
        INSTANCE = instance;
    }
}
