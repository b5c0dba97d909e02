package app.json2;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import jsoninternal.ElementReader;
import jsonstream.TokenReader;
import jsonstream.TokenSyntaxException;
import jsonstream.TokenType;

public abstract class JsonParser {
    /**
     * A result that is JsonNull skips the end-of-document check; any other result must be followed
     * by END_DOCUMENT.
     */
    public static JsonElement parseReader(final Reader reader) {
        try {
            final TokenReader jsonReader = new TokenReader(reader);
            final JsonElement parseReader = parseJsonReader(jsonReader);
            if (!parseReader.isJsonNull() && jsonReader.peek() != TokenType.END_DOCUMENT) {
                throw new JsonParseException("Did not consume the entire document.");
            }
            return parseReader;
        }
        catch (TokenSyntaxException ex2) {
            throw new JsonParseException(ex2);
        }
        catch (IOException ex) {
            throw new JsonIOException(ex);
        }
        catch (NumberFormatException ex3) {
            throw new JsonParseException(ex3);
        }
    }
    
    /**
     * Forces lenient mode for this read and restores the caller's setting in finally, even when
     * the read throws.
     */
    public static JsonElement parseJsonReader(final TokenReader jsonReader) {
        final boolean lenient = jsonReader.isLenient();
        jsonReader.setLenient(true);
        try {
            return ElementReader.read(jsonReader);
        }
        catch (StackOverflowError cause) {
            throw new JsonException("Failed parsing JSON source: " + jsonReader + " to Json", cause);
        }
        catch (OutOfMemoryError cause2) {
            throw new JsonException("Failed parsing JSON source: " + jsonReader + " to Json", cause2);
        }
        finally {
            jsonReader.setLenient(lenient);
        }
    }
    
    public static JsonElement parseString(final String s) {
        return parseReader(new StringReader(s));
    }
}
