/*
 * Two constants, DEFAULT and STRING, each with an empty class body.
 */
package app.json2;

public enum LongSerializationPolicy
{
    DEFAULT {},
    STRING {}
}
