/*
 * Declares an empty abstract Runnable base type for chat tasks.
 */
package app.chat;

abstract class BaseTask implements Runnable {
}
