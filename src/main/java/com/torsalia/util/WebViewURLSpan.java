package com.torsalia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.torsalia.ui.WebViewActivity;

/**
 * A link that opens in the app's WebViewActivity instead of the browser.
 */
public class WebViewURLSpan extends URLSpan {

    public WebViewURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        final Context context = widget.getContext();
        // The link's URL goes to WebViewActivity as the intent data, started from the widget's own
        // context.
        context.startActivity(new Intent(context, WebViewActivity.class).setData(Uri.parse(getURL())));
    }
}
