/*
 * The two permission kinds: video and location.
 */
package permissions

enum class PermissionType { VIDEO, LOCATION }
