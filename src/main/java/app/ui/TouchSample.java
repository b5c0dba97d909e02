/*
 * Keeps a caller-owned list of x positions with event times for one gesture. Each event is
 * appended and the listener is notified. ACTION_DOWN clears the list first so an earlier gesture
 * cannot leak in. On release or cancel, the list is pruned to its newest 100 ms, the end-to-end
 * slope becomes the velocity, and the listener is told to reset.
 */
package app.ui;

import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

/** One touch position in time; a list of them gives the fling velocity of a gesture. */
public final class TouchSample {
    private static final long WINDOW_MS = 100;
    private static final float FRAME_MS = 16f;

    public final float x;
    public final long time;

    public TouchSample(float x, long time) {
        this.x = x;
        this.time = time;
    }

    public interface TouchSampleListener {
        /** A sample was added. */
        default void onSample() {}

        /** The gesture ended and its samples were used. */
        default void resetTouchSamples() {}
    }

    /**
     * Records the event; on release or cancel returns the horizontal velocity over the last 100 ms,
     * in scale units per 16 ms frame, else null.
     */
    public static Float computeVelocity(MotionEvent event, List samples, TouchSampleListener listener, float scale) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) reset(samples);
        samples.add(new TouchSample(event.getX(), event.getEventTime()));
        listener.onSample();
        // Move and other actions only record; a velocity is produced just once per gesture end.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return null;
        pruneOldSamples(samples);
        // The list is never empty here, because a sample was just added and pruning always keeps
        // the newest one.
        TouchSample first = (TouchSample) samples.get(0);
        TouchSample last = (TouchSample) samples.get(samples.size() - 1);
        long dt = last.time - first.time;
        // With x 100 at 1000 ms, x 260 at 1080 ms and scale 2: 160 / 2 / 80 * 16 = 16. A single
        // sample gives dt 0 and so velocity 0.
        float velocity = dt <= 0 || scale <= 0 ? 0f : (last.x - first.x) / scale / dt * FRAME_MS;
        listener.resetTouchSamples();
        return velocity;
    }

    /** Drops the samples older than 100 ms before the newest one. */
    public static void pruneOldSamples(List samples) {
        if (samples.isEmpty()) return;
        long newest = ((TouchSample) samples.get(samples.size() - 1)).time;
        for (Iterator it = samples.iterator(); it.hasNext(); ) {
            // With the newest at 1200 ms, a sample at 1100 ms stays because the gap is exactly
            // 100, while one at 1099 ms is removed.
            if (newest - ((TouchSample) it.next()).time > WINDOW_MS) it.remove();
        }
    }

    public static void reset(List samples) {
        samples.clear();
    }
}
