/*
 * Reads and writes one Date per TimestampKey.
 */
package app.network;

import java.util.Date;

import app.timestamps.TimestampKey;

public interface TimestampStore {
    Date getTimestamp(TimestampKey key);

    void setTimestamp(TimestampKey key, Date date);
}
