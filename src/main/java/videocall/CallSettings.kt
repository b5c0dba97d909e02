/*
 * Holds no state; instances compare by identity alone.
 */
package videocall

class CallSettings
