package app.ui;

/** An error display that also reports its field's own error message. */
public interface FieldErrorDisplay extends ErrorDisplay {
    default String getFieldErrorMessage() {
        return null;
    }
}
