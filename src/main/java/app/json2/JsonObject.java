/*
 * A JSON object element that keeps its named members in a Gson LinkedTreeMap, which iterates in
 * insertion order. add stores JsonNull in place of a Java null, so get returns JsonNull for a
 * member set to null but null for a missing name; has tells the two apart.
 */
package app.json2;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.Set;

import com.google.gson.internal.LinkedTreeMap;

public final class JsonObject extends JsonElement
{
    private final LinkedTreeMap members;
    
    public JsonObject() {
        this.members = new LinkedTreeMap();
    }

    /**
     * Each member value is copied with its own deepCopy, so nested objects are duplicated, not
     * shared.
     */
    @Override
    public JsonObject deepCopy() {
        JsonObject copy = new JsonObject();
        for (Object entry : this.members.entrySet()) {
            java.util.Map.Entry member = (java.util.Map.Entry) entry;
            copy.add((String) member.getKey(), ((JsonElement) member.getValue()).deepCopy());
        }
        return copy;
    }
    
    @Override
    public boolean equals(final Object thisValue) {
        return thisValue == this || (thisValue instanceof JsonObject && ((JsonObject)thisValue).members.equals(this.members));
    }
    
    @Override
    public int hashCode() {
        return this.members.hashCode();
    }
    
    public void add(final String memberName, final JsonElement element) {
        this.members.put(memberName, (element == null) ? JsonNull.INSTANCE : element);
    }
    
    public void addProperty(final String memberName, final String value) {
        this.add(memberName, (value == null) ? JsonNull.INSTANCE : new JsonPrimitive(value));
    }
    
    public Set entrySet() {
        return this.members.entrySet();
    }
    
    public JsonElement get(final String memberName) {
        return (JsonElement)this.members.get(memberName);
    }
    
    /**
     * Casts without checking: returns null for a missing name and throws ClassCastException when
     * the member is not a JsonObject.
     */
    public JsonObject getAsJsonObject(final String memberName) {
        return (JsonObject)this.members.get(memberName);
    }
    
    public boolean has(final String memberName) {
        return this.members.containsKey(memberName);
    }
    
    public Set keySet() {
        return this.members.keySet();
    }
}
