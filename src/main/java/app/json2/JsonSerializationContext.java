/*
 * Callback that turns an object, its type and a serializer into a JsonElement.
 */
package app.json2;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializationContext
{
    JsonElement serialize(Object p0, Type p1, JsonSerializer p2);
}
