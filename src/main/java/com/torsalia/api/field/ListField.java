/*
 * Renders a list as its elements' toString() values joined by commas with no escaping, so a list
 * of BooleanField values prints as "1,0".
 */
package com.torsalia.api.field;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ListField<T> {
    private List<T> mFields;

    public ListField(List<T> fields) {
        mFields = fields;
    }

    public static <T> ListField<T> fromValues(T... values) {
        return new ListField<>(Arrays.asList(values));
    }

    @Override
    public String toString() {
        return TextUtils.join(",", mFields);
    }
}
