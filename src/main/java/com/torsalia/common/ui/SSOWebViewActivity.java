/*
 * Hosts the web part of the single sign-on flow. It loads the URI from the intent in a WebView
 * after clearing the cookies and cache and adding a marker cookie for the app host, then watches
 * each navigation. When the page navigates to LOGIN_PATH on the app host or one of its subdomains,
 * the full URI becomes the RESULT_OK data and the screen closes; SSOActivity reads the fields from
 * that URI. Back moves through the web history before it leaves the screen.
 */
package com.torsalia.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torsalia.common.R;
import com.torsalia.common.TorsaliaAuthApplication;

import java.util.Locale;

public class SSOWebViewActivity extends AppCompatActivity {

    public static final String LOGIN_PATH = "/login";

    public static final String EXTRA_HIDE_UA = "hide_ua";

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app host is read once and used both for the marker cookie and for matching the login
        // redirect.
        final Uri zhost = ((TorsaliaAuthApplication)getApplication()).getHost();
        setContentView(R.layout.activity_sso_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_view);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress);
        final Uri uri = getIntent().getData();

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance() ;
        cookieManager.setAcceptCookie(true);
        // Cookies are cleared before the marker is set, so an earlier web session does not carry
        // into this login.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        // Mark the session on the app host as coming from the Android web view
        cookieManager.setCookie("."+zhost.getHost(), "zwv=android");
        // Writes the cookie changes before the first page is loaded below.
        cookieSyncManager.sync();

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        if (getIntent().getBooleanExtra(EXTRA_HIDE_UA, false)){
            // The user agent is replaced with the literal text none, only when SSOActivity sets
            // this extra.
            settings.setUserAgentString("none");
        }

        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility( View.VISIBLE );
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility( View.GONE );
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getBaseContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (LOGIN_PATH.equals( uri.getPath() ) && isAppHost( uri, zhost )){
                    Intent data = new Intent();
                    data.setData(uri);
                    setResult( RESULT_OK, data );
                    finish();
                    return true;
                }

                return super.shouldOverrideUrlLoading( view, url );
            }

        });
        mWebView.loadUrl(uri.toString());
    }

    /**
     * Matches the exact host or any subdomain, ignoring case; the dot prefix keeps nothost.test
     * from matching host.test. A missing host on either side, or a null appUri, gives false.
     */
    public static boolean isAppHost(Uri uri, Uri appUri) {
        String host = uri.getHost();
        String appHost = appUri == null ? null : appUri.getHost();
        if (host == null || appHost == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        appHost = appHost.toLowerCase(Locale.US);
        return host.equals(appHost) || host.endsWith("." + appHost);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history first, so it leaves the screen only from the first
        // page.
        if (mWebView.canGoBack()){
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
