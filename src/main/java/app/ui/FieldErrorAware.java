package app.ui;

/** An error display whose validity and enabled state the field view reports. */
public interface FieldErrorAware extends FieldErrorDisplay {
    boolean fieldEnabled();

    boolean fieldValid();

    @Override
    default boolean isValid() {
        return fieldValid();
    }
}
