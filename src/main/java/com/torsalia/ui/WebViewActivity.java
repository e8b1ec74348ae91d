/*
 * Shows a web page in a WebView, taking the page from the intent's data URI. onCreate rewrites the
 * two custom schemes to https, sets cookies for the page's origin (plus a client-id cookie when
 * the page is on the app's site), enables JavaScript and DOM storage, and loads the page. loadUri
 * adds a bearer Authorization header for the app's site. The WebViewClient routes later
 * navigation: torsalia links go to an activity, links to the app host reload under an m.
 * subdomain, and all others load normally. Back steps through the WebView history before leaving
 * the screen.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torsalia.R;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.ui.SSOWebViewActivity;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {


    private WebView mWebView;

    protected Uri getUri() {
        final Uri uri = getIntent().getData();
        return (uri.getScheme().equals("zipongow") || uri.getScheme().equals("torsalia")) ?
                uri.buildUpon().scheme("https").build() :
                uri;
    }

    /**
     * The site whose pages, with its subdomains, get the user's token and client id.
     */
    protected Uri getAppHost() {
        return ((TorsaliaAuthApplication) getApplication()).getHost();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setUpEnabled(true);
        mWebView = (WebView) findViewById(R.id.web_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        final Uri uri = getUri();

        final CookieSyncManager cookieSyncManager =
                CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies from earlier pages are cleared before the new cookies are set.
        cookieManager.removeSessionCookie();

        // Set for the page's scheme and host as derived from the rewritten URI.
        cookieManager.setCookie(
                uri.getScheme() + "://" + uri.getHost(),
                "zwv=android");

        if (SSOWebViewActivity.isAppHost(uri, getAppHost())) {
            cookieManager.setCookie(
                    uri.getScheme() + "://" + uri.getHost(),
                    "zcid=" + PrefUtils.getClientId(this));
        }

        // Flushes the cookies before the first load so the page request can carry them.
        cookieSyncManager.sync();


        // JavaScript and DOM storage are enabled, and pinch zoom stays on while the on-screen zoom
        // buttons are hidden.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error description as a short toast.
                Toast.makeText(getBaseContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;

                Uri uri = Uri.parse(url);

                // A torsalia link inside a page is handed to the system as a VIEW intent, for
                // whichever activity handles that scheme.
                if ("torsalia".equals(uri.getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    handled = true;
                }else if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(getAppHost().getHost())) {
                    Uri mobileUri = uri.buildUpon().authority("m." + uri.getAuthority()).build();
                    loadUri(mobileUri);
                    handled = true;
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }
        });

        loadUri(uri);
    }

    private void loadUri(Uri uri) {
        final Map<String, String> headers = new HashMap<>();
        // The token goes only to URIs that SSOWebViewActivity.isAppHost accepts; any other site is
        // loaded with an empty header map.
        if (SSOWebViewActivity.isAppHost(uri, getAppHost())) {
            headers.put("Authorization", "Bearer " + AuthUtils.getCachedAuthToken(this));
        }

        mWebView.loadUrl(uri.toString(), headers);
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages visited in the WebView first, and leaves the screen only when
        // there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
