/*
 * Implements LocationListener and adds no members of its own.
 */
package location;

import locationapi.LocationListener;

public final class EmptyListener implements LocationListener {
}
