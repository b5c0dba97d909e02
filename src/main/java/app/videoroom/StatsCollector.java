package app.videoroom;

import com.opentok.android.PublisherKit;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks stats for a subscriber and a publisher and produces stats reports
 * specific to each participant.
 */
public class StatsCollector {

    private long consultationId;
    /**
     * Keyed by stream id. Adding a stream id again replaces its stats and discards the earlier
     * samples.
     */
    private Map statsByStream = new HashMap<String, ConferenceStats>();

    /**
     * A single shared formatter instance; SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss zZ (zzzz)");
    /**
     * At most two decimals. Sentinel -1 values for empty trackers are emitted as "-1".
     */
    private DecimalFormat bitrateFormat = new DecimalFormat("#.##");


    public StatsCollector(long consultationId){
        this.consultationId = consultationId;
    }

    /**
     * Internal method for formatting the double value of bitrate to a simple string.
     */
    private String formatBitrate(double bitrate){
        return bitrateFormat.format(bitrate);
    }

    private HashMap buildReport(ConferenceStats stats){
        HashMap procStats = new HashMap<String, Object>();
        // Stops stats that are still running, so endTime is set before it is formatted.
        if(stats.isRunning()){
            stats.stop();
        }
        procStats.put("attendee_connection_id", stats.connectionId);
        procStats.put("attendee_id", stats.attendeeId);

        procStats.put("connection_start_time", dateFormat.format(stats.startTime));
        procStats.put("connection_end_time", dateFormat.format(stats.endTime));

        // Only the video sample count is reported, and it includes the baseline sample.
        procStats.put("average_count", stats.videoStats.sampleCount);

        procStats.put("min_audio_bitrate", formatBitrate(stats.audioStats.minBitrate));
        procStats.put("max_audio_bitrate", formatBitrate(stats.audioStats.maxBitrate));
        procStats.put("avg_audio_bitrate", formatBitrate(stats.audioStats.avgBitrate));

        procStats.put("min_video_bitrate", formatBitrate(stats.videoStats.minBitrate));
        procStats.put("max_video_bitrate", formatBitrate(stats.videoStats.maxBitrate));
        procStats.put("avg_video_bitrate", formatBitrate(stats.videoStats.avgBitrate));

        HashMap finalStats = new HashMap();
        // Each participant's stats are wrapped with the consultation id to form one report.
        finalStats.put("consultation_id", consultationId);
        finalStats.put("conference_statistic", procStats);

        return finalStats;
    }

    /**
     * Collects one report for each participant in this conference and clears the stored stats.
     */
    public ArrayList collectReports(){
        ArrayList<HashMap> reports = new ArrayList<>();

        // Iteration order follows the HashMap and is not guaranteed.
        Iterator<ConferenceStats> statIterator = statsByStream.values().iterator();
        while(statIterator.hasNext()){
            ConferenceStats s = statIterator.next();
            reports.add(buildReport(s));
        }

        //clear the stored stats.
        statsByStream.clear();

        return reports;
    }

    public void addPublisher(PublisherKit publisher){
        String streamId = publisher.getStream().getStreamId();
        statsByStream.put(streamId, new ConferenceStats(publisher));
    }

    public void addSubscriber(SubscriberKit subscriber){
        String streamId = subscriber.getStream().getStreamId();
        statsByStream.put(streamId, new ConferenceStats(subscriber));
    }

    /**
     * Stops tracking stats for this particular stream and stops
     * the associated stats.
     */
    public void stopStream(String streamId){
        ConferenceStats stats = (ConferenceStats) statsByStream.get(streamId);
        if(stats != null){
            stats.stop();
        }
    }

    /**
     * This method can be called with audio stats reported from a publisher.
     */
    public void onPublisherAudioStats(PublisherKit publisher, PublisherKit.PublisherAudioStats[] stats){
        Stream stream = publisher.getStream();
        // The publisher stream may be null here and is checked, unlike in the subscriber methods.
        if(stream != null){
            String streamId = stream.getStreamId();
            ConferenceStats s = (ConferenceStats) statsByStream.get(streamId);
            if(s != null){
                s.onPublisherAudio(stats);
            }
        }
    }

    /**
     * This method can be called with audio stats reported from a subscriber.
     */
    public void onSubscriberAudioStats(SubscriberKit subscriber, SubscriberKit.SubscriberAudioStats stats){
        String streamId = subscriber.getStream().getStreamId();
        ConferenceStats s = (ConferenceStats) statsByStream.get(streamId);
        if(s != null){
            s.onSubscriberAudio(stats);
        }
    }

    /**
     * This method can be called with video stats from a publisher
     */
    public void onPublisherVideoStats(PublisherKit publisher, PublisherKit.PublisherVideoStats[] stats){
        if (publisher.getStream() != null) {
            String streamId = publisher.getStream().getStreamId();
            ConferenceStats s = (ConferenceStats) statsByStream.get(streamId);
            if(s != null){
                s.onPublisherVideo(stats);
            }

        }
    }
    /**
     * This method can be called with video stats from a subscriber
     */
    public void onSubscriberVideoStats(SubscriberKit subscriber, SubscriberKit.SubscriberVideoStats stats){
        String streamId = subscriber.getStream().getStreamId();
        ConferenceStats s = (ConferenceStats) statsByStream.get(streamId);
        if(s != null){
            s.onSubscriberVideo(stats);
        }
    }


}
