/*
 * Holds no state; its instances compare by identity alone.
 */
package session

class SessionResult
