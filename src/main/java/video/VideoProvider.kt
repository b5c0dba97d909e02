/*
 * Three provider constants; values() follows declaration order.
 */
package video

enum class VideoProvider { ACS, TEAMS, TOKBOX }
