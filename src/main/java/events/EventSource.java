/*
 * Empty marker interface with no methods to implement.
 */
package events;

public interface EventSource {
}
