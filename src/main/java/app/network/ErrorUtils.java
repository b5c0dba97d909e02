/*
 * Static helpers that inspect an error response's status code and error texts.
 */
package app.network;

import app.errors.ErrorResponse;

public abstract class ErrorUtils {
    public static boolean isBadAuthentication(ErrorResponse httpError) {
        return httpError.getHttpStatusCode() == 422 && containsErrorMessage(httpError, "Bad Authentication data");
    }

    public static boolean containsErrorMessage(ErrorResponse httpError, String errorTitle) {
        // Uses a substring match, so longer texts containing the title also count, and an empty
        // error list gives false.
        for (String description : httpError.getErrors()) {
            if (description.contains(errorTitle)) {
                return true;
            }
        }
        return false;
    }
}
