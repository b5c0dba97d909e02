package app.chat;

public interface RoomObserver {
    void onRoomCreated(MultiUserRoom room);
}
