/*
 * Final checked exception with no members beyond the default constructor.
 */
package failures;

public final class FinalFailure extends Exception {
}
