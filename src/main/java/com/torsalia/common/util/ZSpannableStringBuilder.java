/*
 * Extends SpannableStringBuilder with appends that return this type, so calls chain, plus an
 * append that attaches spans to just the text it adds.
 */
package com.torsalia.common.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ZSpannableStringBuilder extends SpannableStringBuilder {

    /**
     * Each span covers only the range just appended. EXCLUSIVE_EXCLUSIVE stops the span from
     * growing over text appended later at its end.
     */
    public ZSpannableStringBuilder append(CharSequence s, Object... spans) {
        int start = length();
        append(s);
        int end = length();
        if (spans != null) {
            for (Object span : spans) {
                setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    @Override
    public ZSpannableStringBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }
}
