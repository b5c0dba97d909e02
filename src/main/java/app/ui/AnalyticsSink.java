/*
 * Contract for recording timestamped events and error messages, then flushing them.
 */
package app.ui;

public interface AnalyticsSink
{
  public void recordEvent(long timestamp, String event);
  public void recordError(long timestamp, String message);
  public void flush();
}
