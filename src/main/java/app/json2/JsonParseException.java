/*
 * An unchecked parse failure that extends Gson's JsonParseException, so code catching Gson's type
 * also catches this one.
 */
package app.json2;

public final class JsonParseException extends com.google.gson.JsonParseException
{
    public JsonParseException(final String s, final Throwable t) {
        super(s, t);
    }
    
    public JsonParseException(final String s) {
        super(s);
    }
    
    public JsonParseException(final Throwable t) {
        super(t);
    }
}
