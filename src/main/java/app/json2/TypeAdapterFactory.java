/*
 * Contract producing a TypeAdapter for a given Gson instance and type token.
 */
package app.json2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory
{
    TypeAdapter create(Gson p0, TypeToken p1);
}
