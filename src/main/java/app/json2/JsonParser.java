/*
 * Parses JSON text or a reader into a Gson element tree. parseReader hands off to parseJsonReader,
 * which parses leniently, and then requires that the whole input was consumed. Failures come out
 * as JsonParseException or JsonIOException.
 */
package app.json2;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.google.gson.stream.JsonToken;

public abstract class JsonParser {
    public static JsonElement parseReader(final Reader reader) {
        try {
            final JsonReader jsonReader = new JsonReader(reader);
            final JsonElement parseReader = parseJsonReader(jsonReader);
            // Lenient parsing accepts several top-level values, so this check is what rejects
            // trailing input. For "{} {}", the first object is parsed, peek then finds another
            // object, and the call throws.
            if (!parseReader.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Did not consume the entire document.");
            }
            return parseReader;
        }
        catch (MalformedJsonException ex2) {
            throw new JsonParseException(ex2);
        }
        catch (IOException ex) {
            throw new JsonIOException(ex);
        }
        catch (NumberFormatException ex3) {
            throw new JsonParseException(ex3);
        }
    }
    
    public static JsonElement parseJsonReader(final JsonReader jsonReader) {
        final boolean lenient = jsonReader.isLenient();
        // Lenient mode is forced for the parse, and the caller's setting is restored in finally
        // even when parsing throws.
        jsonReader.setLenient(true);
        try {
            return Streams.parse(jsonReader);
        }
        catch (StackOverflowError cause) {
            throw new com.google.gson.JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", cause);
        }
        catch (OutOfMemoryError cause2) {
            throw new com.google.gson.JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", cause2);
        }
        finally {
            jsonReader.setLenient(lenient);
        }
    }
    
    public static JsonElement parseString(final String s) {
        return parseReader(new StringReader(s));
    }
}
