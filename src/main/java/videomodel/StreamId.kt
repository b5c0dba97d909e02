/*
 * Keys a stream by participant and an id that may be null.
 */
package videomodel

data class StreamId(val participantId: String, val id: String?)
