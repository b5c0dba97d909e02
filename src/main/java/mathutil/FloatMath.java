/*
 * Static float interpolation helpers.
 */
package mathutil;

/** Float helpers for path animation. */
public final class FloatMath {
    private FloatMath() {}

    /** The value a fraction of the way from start to end (0 gives start, 1 gives end). */
    public static float lerp(float start, float end, float fraction) {
        // The fraction is not clamped: lerp(10, 20, 1.5) gives 25.
        return start + (end - start) * fraction;
    }
}
