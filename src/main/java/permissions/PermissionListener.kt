/*
 * Told whether a permission of a given type was granted or denied.
 */
package permissions

interface PermissionListener {
    fun onPermissionGranted(permissionType: PermissionType)

    fun onPermissionDenied(permissionType: PermissionType)
}
