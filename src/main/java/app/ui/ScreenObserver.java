package app.ui;

/** Watches the screen stack; the stack controller holds one. */
public interface ScreenObserver {
}
