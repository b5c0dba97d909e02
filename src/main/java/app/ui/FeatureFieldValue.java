package app.ui;

/** A field view whose reset runs its own fieldReset. */
public interface FeatureFieldValue extends FieldView {
    void fieldReset();

    @Override
    default void reset() {
        fieldReset();
    }
}
