package app.errors;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse extends Exception {
    private final int httpStatusCode;
    private final List<String> errors;

    public ErrorResponse(int httpStatusCode, List<String> errors) {
        super(String.valueOf(errors));
        this.httpStatusCode = httpStatusCode;
        this.errors = errors != null ? errors : new ArrayList<>();
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public List<String> getErrors() {
        return errors;
    }
}
