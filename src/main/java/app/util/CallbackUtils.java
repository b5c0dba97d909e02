/*
 * Forwards results to a ResponseHandler when one is given. notifyResult passes on only a non-null
 * Failure, and notifyBundleResult reports success with the object and bundle, even when the object
 * is null.
 */
package app.util;

import android.os.Bundle;

import app.errors.Failure;
import app.network.ResponseHandler;

public abstract class CallbackUtils {

    public static void notifyResult(Failure failure, ResponseHandler responseHandler) {
        if (responseHandler != null) {
            if (failure != null) {
                responseHandler.handleFailure(failure);
            }
        }
    }

    public static void notifyBundleResult(Object object, Bundle bundle, ResponseHandler responseHandler) {
        if (responseHandler != null) {
            responseHandler.handleSuccess(object, bundle);
        }
    }
}
