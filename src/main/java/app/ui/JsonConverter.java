/*
 * Converts between org.json values and plain Java collections in both directions: toJavaValue,
 * toList and toMap recurse through JSONObject and JSONArray into HashMap and ArrayList, mapping
 * JSONObject.NULL to null, while toJsonValue recurses back from HashMap and Iterable.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter
{
  public static ArrayList toList(JSONArray array) throws JSONException
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < array.length(); i++)
    {
      list.add(toJavaValue(array.get(i)));
    }
    return list;
  }

  public static Object toJavaValue(Object object) throws JSONException
  {
    Object jsonValue = object;
    // Checked first; strings, numbers, booleans and other values pass through unchanged.
    if (object == JSONObject.NULL) {
      jsonValue = null;
    }
    else if (object instanceof JSONObject) {
      jsonValue = toMap((JSONObject) object);
    }
    else if (object instanceof JSONArray) {
      jsonValue = toList((JSONArray) object);
    }

    return jsonValue;
  }

  //Deep conversion of Map to json object. Regular JSONObject(Map) doesn't convert nested maps.
  public static Object toJsonValue(Object object) throws JSONException
  {
    // Only HashMap instances become JSONObjects, with keys turned into strings by toString; other
    // Map types are not Iterable and are returned as they are by the last branch.
    if (object instanceof HashMap)
    {
      JSONObject jsonObject = new JSONObject();
      for (Object key : ((HashMap) object).keySet())
      {
        Object value = ((HashMap) object).get(key);
        // List values are converted element by element, in the same way as other Iterables.
        if (value instanceof List)
        {
          JSONArray array = new JSONArray();
          for (Object item : (List) value)
          {
            array.put(toJsonValue(item));
          }
          jsonObject.put(key.toString(), array);
        }
        else
        {
          jsonObject.put(key.toString(), toJsonValue(value));
        }
      }
      return jsonObject;
    }
    else if (object instanceof Iterable)
    {
      // Items are converted recursively, so nested values are converted too
      JSONArray array = new JSONArray();
      for (Object item : (Iterable) object)
      {
        array.put(toJsonValue(item));
      }
      return array;
    }
    else
    {
      // Anything else, including null, is returned unchanged.
      return object;
    }
  }

  public static HashMap toMap(JSONObject object) throws JSONException
  {
    HashMap map = new HashMap();
    // Each value is converted recursively, so {"a":{"b":[1]}} becomes a map whose key a holds a
    // map whose key b holds an ArrayList containing 1.
    Iterator<String> keys = object.keys();
    while (keys.hasNext())
    {
      String key = keys.next();
      map.put(key, toJavaValue(object.get(key)));
    }
    return map;
  }

}
