/*
 * Receives a permission request's code, requested permissions and grant results.
 */
package app.ui;

public interface PermissionResultListener
{
  void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults);
}
