/*
 * Five control actions; values() returns them in declaration order.
 */
package videocall

enum class ControlAction { HANGUP, MUTE, CAMERA_TOGGLE, CAMERA_SWAP, MENU }
