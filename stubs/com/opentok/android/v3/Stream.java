/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): a stream of a room, as its publisher
 * publishes it.
 */
package com.opentok.android.v3;

import java.util.Date;
import java.util.UUID;

public class Stream {
    public enum VideoType { Camera, Screen }

    private final String id = UUID.randomUUID().toString();
    private final Date created = new Date();
    private final Publisher publisher;
    private final Connection connection;

    Stream(Publisher publisher, Connection connection) {
        this.publisher = publisher;
        this.connection = connection;
    }

    public String getStreamId() {
        return id;
    }

    public String getStreamName() {
        return publisher.getName();
    }

    public Connection getAssociatedConnection() {
        return connection;
    }

    public boolean hasAudio() {
        return publisher.isAudioPublishingEnabled();
    }

    public boolean hasVideo() {
        return publisher.isVideoPublishingEnabled();
    }

    public VideoType getVideoType() {
        // Always Camera in this stub, even for screen sharing, while the OpenTok engine reports
        // the stream's actual video type.
        return VideoType.Camera;
    }

    public Date getCreationTime() {
        return created;
    }
}
