/*
 * Each of the three geofence callbacks ignores its intent or id array. It converts only the status
 * code, through CommonStatusCodes.toStatusCode, into a Status that TaskUtil applies to the held
 * source.
 */
package location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.internal.TaskUtil;
import locationapi.CommonStatusCodes;
import com.google.android.gms.tasks.TaskCompletionSource;

/** A simple callback that just forwards a Status to given TaskCompletionSource. */
final class StatusForwarder extends StatusCallbackBase {
  /**
   * Every callback completes this source. TaskUtil chooses a result or an ApiException based on
   * the Status.
   */
  final TaskCompletionSource callback;

  StatusForwarder(TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final void onAddGeofencesResult(int statusCode, PendingIntent geofenceIntent) {
    TaskUtil.setResultOrApiException(new Status(CommonStatusCodes.toStatusCode(statusCode)), callback);
  }

  @Override
  public final void onRemoveGeofencesById(int statusCode, String[] ids) {
    TaskUtil.setResultOrApiException(new Status(CommonStatusCodes.toStatusCode(statusCode)), callback);
  }

  @Override
  public final void onRemoveGeofencesByRequestIds(int statusCode, String[] values) {
    TaskUtil.setResultOrApiException(new Status(CommonStatusCodes.toStatusCode(statusCode)), callback);
  }
}
