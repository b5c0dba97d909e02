/*
 * Contract for reading the next number from a Gson JsonReader as a Number.
 */
package app.json2;

import com.google.gson.stream.JsonReader;

public interface ToNumberStrategy
{
    Number readNumber(JsonReader p0);
}
