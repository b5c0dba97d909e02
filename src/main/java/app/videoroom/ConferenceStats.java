package app.videoroom;

import com.opentok.android.Connection;
import com.opentok.android.PublisherKit;
import com.opentok.android.SubscriberKit;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Tracks min, max and running average bitrates for audio and video
 * of a single conference connection.
 */
public class ConferenceStats {

    /**
     * Internal class to track stats
     */
    class BitrateTracker{
        int sampleCount = 0;
        private double lastTimestamp = 0;
        private long lastBytes = 0;
        double minBitrate = Integer.MAX_VALUE;
        double maxBitrate = -1;
        double avgBitrate = -1;

        /**
         * Call this with the latest real time statistics and this will update
         * the average stats.
         */
        void addSample(double timestamp, long bytes){
            // A timestamp of 0 marks the first sample. It only sets the baseline, so it yields no
            // bitrate but still counts in sampleCount.
            if(lastTimestamp == 0){
                lastTimestamp = timestamp;
                lastBytes = bytes;
                sampleCount++;
                return;
            }
            double deltaTime = timestamp-lastTimestamp;
            long deltaBytes = bytes-lastBytes;
            // Samples with no new bytes are dropped without moving the baseline, so the next delta
            // spans the whole gap.
            if(deltaBytes == 0){
                return;
            }
            //we got a sample
            double bitrate = (deltaBytes/deltaTime) * 8d;
            minBitrate = Math.min(minBitrate, bitrate);
            maxBitrate = Math.max(maxBitrate, bitrate);
            if(avgBitrate == -1){
                avgBitrate = bitrate;
            }else{
                // This is an incremental mean. Example: average 100 over 2 samples plus a new 160
                // gives (200 + 160) / 3 = 120.
                avgBitrate = ((avgBitrate * (sampleCount-1)) + bitrate)/ sampleCount;
            }
            lastTimestamp = timestamp;
            lastBytes = bytes;
            sampleCount++;
        }
        void finish(){
            // If no bitrate was ever recorded, the sentinel becomes -1, matching the max and
            // average defaults.
            if(minBitrate == Integer.MAX_VALUE){
                minBitrate = -1;
            }
        }
    }

    BitrateTracker audioStats = new BitrateTracker();
    BitrateTracker videoStats = new BitrateTracker();

    /**
     * Attendee id taken from the connection data, "0" if missing.
     */
    String attendeeId;

    /**
     * Connection id of the OpenTok connection.
     */
    String connectionId;
    Date startTime;
    Date endTime;

    /**
     * Used to start a new stats tracking for a subscriber.
     */
    public ConferenceStats(SubscriberKit subscriber){
        this(subscriber.getStream().getConnection());
    }

    /**
     * Used to start a new stats tracking for a publisher
     */
    public ConferenceStats(PublisherKit publisher){
        this(publisher.getStream().getConnection());
    }

    /**
     * Use to start a new stats tracking for a specific remote connection.
     */
    public ConferenceStats(Connection connection){
        startTime = Calendar.getInstance().getTime();
        connectionId = connection.getConnectionId();
        try{
            // Connection data is expected to be JSON; null or malformed data falls back to
            // attendee id "0".
            JSONObject connectionData = new JSONObject(connection.getData());
            attendeeId = connectionData.optString("attendeeId", "0");
        }catch(Exception ex){
            attendeeId = "0";
        }
    }

    /**
     * Stops tracking stats.
     */
    public void stop(){
        endTime = Calendar.getInstance().getTime();
        audioStats.finish();
        videoStats.finish();
    }

    /**
     * Returns true if the stats tracker is still tracking, returns false if the tracking of stats has been stopped.
     * @return true on running and false to stopped.
     */
    public boolean isRunning() {
        return endTime == null;
    }

    /**
     * This should be called when a subscriber has reported audio stats
     */
    public void onSubscriberAudio(SubscriberKit.SubscriberAudioStats stats) {
        audioStats.addSample(stats.timeStamp, stats.audioBytesReceived);
    }

    /**
     * This should be called when a publisher reports audio stats
     */
    public void onPublisherAudio(PublisherKit.PublisherAudioStats[] stats) {
        // Only the first entry of the publisher stats array is used; an empty array is ignored.
        if(stats.length < 1){
            return;
        }
        audioStats.addSample(stats[0].timeStamp, stats[0].audioBytesSent);
    }

    /**
     * This should be called when a subscriber reports video stats
     */
    public void onSubscriberVideo(SubscriberKit.SubscriberVideoStats stats){
        videoStats.addSample(stats.timeStamp, stats.videoBytesReceived);
    }

    /**
     * This should be called when a publisher reports video stats.
     */
    public void onPublisherVideo(PublisherKit.PublisherVideoStats[] stats) {
        if(stats.length < 1){
            return;
        }
        videoStats.addSample(stats[0].timeStamp, stats[0].videoBytesSent);
    }



}
