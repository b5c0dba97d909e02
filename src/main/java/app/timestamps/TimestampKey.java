package app.timestamps;

public interface TimestampKey {
    String getKey();
}
