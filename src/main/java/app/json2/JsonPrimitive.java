/*
 * Wraps a single JSON boolean, number or string, and rejects null at construction through
 * checkNotNull. The accessors convert between these forms, parsing the string form when a number
 * or boolean is asked for. equals compares numbers by value across Java number types.
 */
package app.json2;

import com.google.gson.JsonElement;

import java.math.BigInteger;

import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.internal.$Gson$Preconditions;

public final class JsonPrimitive extends JsonElement
{
    private final Object value;
    
    public JsonPrimitive(final Boolean b) {
        this.value = $Gson$Preconditions.checkNotNull(b);
    }
    
    public JsonPrimitive(final Number n) {
        this.value = $Gson$Preconditions.checkNotNull(n);
    }
    
    public JsonPrimitive(final String s) {
        this.value = $Gson$Preconditions.checkNotNull(s);
    }

    /**
     * Returns the same instance; value is final and never reassigned.
     */
    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }
    
    /**
     * Only whole-number types count; Float, Double and LazilyParsedNumber fall to the floating-point path.
     */
    private static boolean isIntegral(final JsonPrimitive jsonPrimitive) {
        final Object value = jsonPrimitive.value;
        return value instanceof Number && (value instanceof BigInteger || value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || JsonPrimitive.class != o.getClass()) {
            return false;
        }
        final JsonPrimitive jsonPrimitive = (JsonPrimitive)o;
        if (this.value == null) {
            return jsonPrimitive.value == null;
        }
        // Two whole-number values compare as longs, so Integer 1 equals Long 1. Any other pair of
        // numbers compares as doubles, so Integer 1 equals Double 1.0 and two NaNs count as equal.
        // A String "1" against Integer 1 falls to Object.equals and is unequal.
        if (isIntegral(this) && isIntegral(jsonPrimitive)) {
            return this.getAsNumber().longValue() == jsonPrimitive.getAsNumber().longValue();
        }
        final Object value = this.value;
        if (!(value instanceof Number) || !(jsonPrimitive.value instanceof Number)) {
            return value.equals(jsonPrimitive.value);
        }
        final double doubleValue = this.getAsNumber().doubleValue();
        final double doubleValue2 = jsonPrimitive.getAsNumber().doubleValue();
        return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
    }
    
    @Override
    public boolean getAsBoolean() {
        if (this.isBoolean()) {
            return (Boolean)this.value;
        }
        // Non-boolean values go through Boolean.parseBoolean on the string form: "TRUE" gives
        // true, while "yes" or the number 1 give false.
        return Boolean.parseBoolean(this.getAsString());
    }
    
    public double getAsDouble() {
        if (this.isNumber()) {
            return this.getAsNumber().doubleValue();
        }
        return Double.parseDouble(this.getAsString());
    }
    
    @Override
    public int getAsInt() {
        // Numbers are narrowed with intValue, so Double 1.9 gives 1. Strings must parse as
        // integers: "1.5" throws NumberFormatException.
        if (this.isNumber()) {
            return this.getAsNumber().intValue();
        }
        return Integer.parseInt(this.getAsString());
    }
    
    @Override
    public long getAsLong() {
        if (this.isNumber()) {
            return this.getAsNumber().longValue();
        }
        return Long.parseLong(this.getAsString());
    }
    
    /**
     * String values are wrapped in a LazilyParsedNumber instead of being parsed here.
     */
    public Number getAsNumber() {
        final Object value = this.value;
        if (value instanceof String) {
            return new LazilyParsedNumber((String)value);
        }
        // A Boolean value reaches this cast and throws ClassCastException.
        return (Number)value;
    }
    
    @Override
    public String getAsString() {
        if (this.isNumber()) {
            return this.getAsNumber().toString();
        }
        if (this.isBoolean()) {
            return ((Boolean)this.value).toString();
        }
        return (String)this.value;
    }
    
    @Override
    public int hashCode() {
        if (this.value == null) {
            return 31;
        }
        long n;
        // Whole numbers hash from their long value and other numbers from their double bits,
        // folded to an int by XOR of the high and low halves: Long 5 gives 5.
        if (isIntegral(this)) {
            n = this.getAsNumber().longValue();
        }
        else {
            final Object value = this.value;
            if (value instanceof Number) {
                n = Double.doubleToLongBits(this.getAsNumber().doubleValue());
            }
            else {
                return value.hashCode();
            }
        }
        return (int)(n ^ n >>> 32);
    }
    
    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }
    
    public boolean isNumber() {
        return this.value instanceof Number;
    }
    
    public boolean isString() {
        return this.value instanceof String;
    }
}
