/*
 * Text helpers for the UI. applySpans wraps a whole string in spans and backs both linkify and
 * addPhoneLink. getAsList builds a list from newline-separated text using ListItemSpan, with
 * optional half-height spacer lines. The rest join non-empty tokens, title-case words, reset
 * TextInputLayout errors and read their text.
 */
package com.torsalia.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ZTextUtils {

    /**
     * Every span covers the full text with INCLUSIVE_EXCLUSIVE, so text inserted at the start
     * takes the span and text added at the end does not. An empty span list leaves the text
     * unstyled.
     */
    public static Spanned applySpans(CharSequence text, Object... spans) {
        Spannable s = new SpannableString(text);
        int length = text.length();
        for (Object span : spans) {
            s.setSpan(span, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    public static CharSequence linkify(Context context, int resId, final String url) {
        String orig = context.getString(resId);
        return applySpans(orig, new URLSpan(url));
    }

    /**
     * Each line except the last keeps its '\n' and becomes one item. Items are numbered from 1
     * when numbered is set, otherwise they get -1. Example: "a\nb" numbered gives "a\n" as item 1
     * and "b" as item 2. With decoration, a half-size "\n" is placed between items.
     */
    public static CharSequence getAsList(String orig, boolean numbered, boolean decoration) {
        ZSpannableStringBuilder b = new ZSpannableStringBuilder();
        int end = -1, start = 0, num = 1;
        while ((end = orig.indexOf('\n', start)) > 0) {
            String sub = orig.substring(start, end) + "\n";
            b.append(sub, new ListItemSpan(numbered ? num++ : -1));
            if (decoration) {
                b.append("\n", new RelativeSizeSpan(0.5f));
            }
            start = end + 1;
        }
        String sub = orig.substring(start);
        b.append(sub, new ListItemSpan(numbered ? num++ : -1));
        return b;
    }

    public static String joinNotEmpty(String delimiter, String... tokens) {
        return joinNotEmpty(delimiter, s -> s, tokens);
    }

    /**
     * Returns null only for a null array. Null tokens and tokens that transform to an empty string
     * are skipped, and the delimiter goes only between kept values. Example: (", ", "a", null, "",
     * "b") gives "a, b". If nothing is kept the result is "".
     */
    public static <T> String joinNotEmpty(String delimiter, Transform<T, String> transform,
            T... tokens) {
        if (tokens == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        boolean firstTime = true;
        for (T token : tokens) {
            if (token != null) {
                String s = transform.transform(token);
                if (!TextUtils.isEmpty(s)) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        b.append(delimiter);
                    }
                    b.append(s);
                }
            }
        }
        return b.toString();
    }

    /**
     * Applies the same skipping and delimiter rules as the array overload, but to any Iterable.
     */
    public static <T> String joinNotEmpty(String delimiter, Transform<T, String> transform,
            Iterable<T> tokens) {
        if (tokens == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        boolean firstTime = true;
        for (T token : tokens) {
            if (token != null) {
                String s = transform.transform(token);
                if (!TextUtils.isEmpty(s)) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        b.append(delimiter);
                    }
                    b.append(s);
                }
            }
        }
        return b.toString();
    }

    /**
     * The first non-whitespace character after whitespace, or at the start, is title-cased. The
     * rest of each word is lowercased and whitespace is kept as is. Example: "  hELLO wORLD"
     * becomes "  Hello World".
     */
    public static String toTitleCase(String p_str) {
        if (p_str == null) {
            return null;
        }
        boolean space = true;
        StringBuilder builder = new StringBuilder(p_str);
        final int len = builder.length();
        for (int i = 0; i < len; ++i) {
            char c = builder.charAt(i);
            if (space) {
                if (!Character.isWhitespace(c)) {
                    builder.setCharAt(i, Character.toTitleCase(c));
                    space = false;
                }
            } else if (Character.isWhitespace(c)) {
                space = true;
            } else {
                builder.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    /**
     * Each layout ends up with error display enabled but no error message shown.
     */
    public static void clearErrors(TextInputLayout... inputViews) {
        for (TextInputLayout inputView : inputViews) {
            inputView.setErrorEnabled(false);
            inputView.setErrorEnabled(true);
            inputView.setError(null);
        }
    }

    public static void addPhoneLink(TextView v, final String phone) {
        // Without LinkMovementMethod the TextView would not pass taps to the URLSpan.
        v.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence cs = ZTextUtils.applySpans(phone, new URLSpan("tel:" + phone) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getURL()));
                widget.getContext().startActivity(intent);
            }
        });
        v.setText(cs);
    }

    public static String getText(TextInputLayout layout) {
        return layout.getEditText().getText().toString();
    }
}
