/*
 * Checked exception that carries an integer code with its message. Both constructors pass the
 * message through Preconditions.checkNotEmpty before calling the superclass, so an empty message
 * is rejected. getCode returns the stored code.
 */
package errors;

import com.google.android.gms.common.internal.Preconditions;

public class CodedException extends Exception {

    private final int code;

    public CodedException(String message, int code) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public CodedException(String message, int code, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }
}
