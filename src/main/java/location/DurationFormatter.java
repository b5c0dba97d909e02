/*
 * Renders a millisecond count as compact text in descending units, such as 1d2h3m4s5ms. Units
 * whose value is zero are left out, and a negative count gets a leading minus sign.
 */
package location;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Utilities for formatting times. */
public abstract class DurationFormatter {

  private static final SimpleDateFormat preciseFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
  private static final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
  private static final StringBuilder builderCache = new StringBuilder(33);

  /**
   * Callers share the one static builder by synchronizing on it. It is cleared before each use, so
   * no earlier output leaks into the result.
   */
  public static String formatDuration(long millis) {
    StringBuilder builder = builderCache;
    synchronized (builder) {
      builder.setLength(0);
      builder = builderCache;
      appendDuration(millis, builder);
      return builder.toString();
    }
  }

  public static void appendDuration(long millis, StringBuilder builder) {
    if (millis == 0) {
      builder.append("0s");
      return;
    }

    builder.ensureCapacity(builder.length() + 27);

    boolean isMinValue = false;
    if (millis < 0) {
      builder.append("-");
      // Negating Long.MIN_VALUE overflows back to itself, so Long.MAX_VALUE is used for the day
      // count, and the flag replaces the sub-day remainder below.
      if (millis != Long.MIN_VALUE) {
        millis = -millis;
      } else {
        millis = Long.MAX_VALUE;
        isMinValue = true;
      }
    }
    // Example: 90061001 gives 1d and leaves 3661001, then 1h, 1m, 1s and finally 1ms, which yields
    // 1d1h1m1s1ms.
    if (millis >= 86400000) {
      builder.append(millis / 86400000);
      builder.append("d");
      millis %= 86400000;
    }
    if (isMinValue) {
      millis = 25975808;
    }
    if (millis >= 3600000) {
      builder.append(millis / 3600000);
      builder.append("h");
      millis %= 3600000;
    }
    if (millis >= 60000) {
      builder.append(millis / 60000);
      builder.append("m");
      millis %= 60000;
    }
    if (millis >= 1000) {
      builder.append(millis / 1000);
      builder.append("s");
      millis %= 1000;
    }
    if (millis > 0) {
      builder.append(millis);
      builder.append("ms");
    }
  }
}
