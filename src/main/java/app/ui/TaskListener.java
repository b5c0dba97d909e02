/*
 * Lifecycle callbacks for a task tied to a permission request type: start, complete, cancel, error
 * and finish.
 */
package app.ui;

public interface TaskListener {

    void onCancelled(PermissionRequestType permissionRequestType);

    void onComplete(PermissionRequestType permissionRequestType);

    void onFinished(PermissionRequestType permissionRequestType);

    void onError(PermissionRequestType permissionRequestType, Exception exc);

    void onStarted(PermissionRequestType permissionRequestType);
}
