package app.json2;

import jsonreflect.TypeToken;

public interface TypeAdapterFactory
{
    /**
     * Returns the adapter this factory builds for the given type token.
     */
    TypeAdapter create(Gson p0, TypeToken p1);
}
