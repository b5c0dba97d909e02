/*
 * Carries an API failure's numeric code and message; toString yields only the message, which may
 * be null.
 */
package com.gardafen.members.sdk.api;

public class ApiError {
    public final int errorCode;
    public final String message;

    public ApiError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
