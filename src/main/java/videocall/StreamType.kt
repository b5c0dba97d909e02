/*
 * Two kinds of stream: VIDEO or SCREEN_SHARING.
 */
package videocall

enum class StreamType { VIDEO, SCREEN_SHARING }
