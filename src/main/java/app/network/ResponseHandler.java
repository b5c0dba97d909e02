/*
 * Callback pair that receives either an error response or a result with a Bundle.
 */
package app.network;

import android.os.Bundle;

import app.errors.ErrorResponse;

public interface ResponseHandler {
    void handleFailure(ErrorResponse failure);

    void handleSuccess(Object obj, Bundle bundle);
}
