/*
 * Single-method contract converting an object of a reflective type into a JsonElement.
 */
package app.json2;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializer
{
    JsonElement serialize(Object p0, Type p1);
}
