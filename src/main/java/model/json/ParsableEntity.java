/*
 * Abstract subtype of ParsableBase that adds no members of its own.
 */
package model.json;

public abstract class ParsableEntity extends ParsableBase {

}
