package app.events;

public enum PresentationSource {
    FROM_CONTROLLER
}
