/*
 * Checked exception with no members of its own; unlike FinalFailure, it can be subclassed.
 */
package failures;

public class GeneralFailure extends Exception {
}
