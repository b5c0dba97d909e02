package app.errors;

import java.util.List;

public class Failure extends ErrorResponse {
    public Failure(int httpStatusCode, List<String> errors) {
        super(httpStatusCode, errors);
    }
}
