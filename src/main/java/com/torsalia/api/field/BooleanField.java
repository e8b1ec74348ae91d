/*
 * Wraps a boolean so it prints as "1" or "0"; valueOf(String) reads that form back, taking only
 * the exact string "1" as true, so null or "true" give false.
 */
package com.torsalia.api.field;

public class BooleanField {
    public static final BooleanField TRUE = new BooleanField(true);
    public static final BooleanField FALSE = new BooleanField(false);
    
    private boolean mValue;

    public BooleanField(boolean value) {
        mValue = value;
    }
    
    public static BooleanField valueOf(boolean value) {
        return new BooleanField(value);
    }
    
    public static BooleanField valueOf(String value) {
        return new BooleanField("1".equals(value));
    }
    
    @Override
    public String toString() {
        return mValue ? "1" : "0";
    }
}
