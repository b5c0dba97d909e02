/*
 * Empty package-private abstract base with no members; ObjectsUtil extends it.
 */
package location;

abstract class AbstractHelper {}
