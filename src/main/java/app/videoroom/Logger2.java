/*
 * Sink for log messages, each tagged with one of three levels.
 */
package app.videoroom;

public interface Logger2 {
    public static enum LogLevel {
        DEBUG,
        INFO,
        ERR
    }

    void log(LogLevel logLevel, String statusCode);


}
