/*
 * Holds any object and renders it as Gson JSON text each time it is turned into a string.
 */
package com.torsalia.api.field;

import com.google.gson.Gson;

public class JsonField<T> {
    public T mObject;

    public JsonField(T object) {
        mObject = object;
    }

    @Override
    public String toString() {
        return new Gson().toJson(mObject);
    }
}
