// Stand-in for Azure Communication Services calling (not served by the registry): calling exception.
package api;

public class CallingException extends RuntimeException {
    private final CallingError error;

    public CallingException(CallingError error) {
        super(error.name());
        this.error = error;
    }

    public CallingError getError() {
        return error;
    }
}
