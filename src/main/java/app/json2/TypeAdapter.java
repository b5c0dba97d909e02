/*
 * Base for converting between Java objects and JSON. Subclasses supply read and write against
 * Gson's streaming reader and writer, and the final methods adapt those two to readers, writers,
 * strings and element trees. nullSafe wraps an adapter so that JSON null and Java null are handled
 * before they reach it.
 */
package app.json2;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter {
    /**
     * Reads a single value through read. No end-of-document check is made, so any text after that
     * value is left unread.
     */
    public final Object fromJson(final Reader reader) throws IOException {
        return this.read(new JsonReader(reader));
    }

    public final Object fromJsonTree(final JsonElement jsonElement) {
        try {
            return this.read(new JsonTreeReader(jsonElement));
        }catch(IOException e){
            throw new JsonIOException(e);
        }
    }

    /**
     * The returned adapter handles null itself and passes everything else to this adapter through
     * TypeAdapter.this. Reading a JSON null consumes it and yields null, and writing null emits a
     * JSON null.
     */
    public final TypeAdapter nullSafe() {
        return new TypeAdapter() {
            @Override
            public Object read(final JsonReader jsonReader) throws IOException {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(jsonReader);
            }
            
            @Override
            public void write(final JsonWriter jsonWriter, final Object o) throws IOException {
                if (o == null) {
                    jsonWriter.nullValue();
                    return;
                }
                TypeAdapter.this.write(jsonWriter, o);
            }
        };
    }

    public abstract Object read(final JsonReader p0) throws IOException;
    
    public final void toJson(final Writer writer, final Object o) throws IOException {
        this.write(new JsonWriter(writer), o);
    }
    
    public final JsonElement toJsonTree(final Object o) {
        try {
            // Writes into an in-memory tree writer and returns the element it built, turning any
            // IOException into JsonIOException.
            final JsonTreeWriter treeTokenWriter = new JsonTreeWriter();
            this.write(treeTokenWriter, o);
            return treeTokenWriter.get();
        }
        catch (IOException ex) {
            throw new JsonIOException(ex);
        }
    }

    public abstract void write(final JsonWriter p0, final Object p1) throws IOException;
    
    public final Object fromJson(final String s) throws IOException {
        return this.fromJson(new StringReader(s));
    }
    
    public final String toJson(final Object o) {
        final StringWriter stringWriter = new StringWriter();
        try {
            this.toJson(stringWriter, o);
            return stringWriter.toString();
        }
        catch (IOException e) {
            // Any IOException from writing is rethrown unchecked as AssertionError, so callers of
            // this overload need no throws clause.
            throw new AssertionError(e);
        }
    }
}
