package app.ui;

public interface StringSource {
    String getString();
}
