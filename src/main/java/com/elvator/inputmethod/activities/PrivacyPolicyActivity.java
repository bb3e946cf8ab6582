/*
 * Shows a privacy statement in a WebView inside an app-compat activity with an up button. The
 * caller passes the page address as the "show_url" extra, and a built-in default is used when that
 * extra is missing or empty. Link clicks go through a WebViewClient: http and https addresses load
 * in the same view, the listed app schemes go to the system as VIEW intents, and every other
 * scheme is dropped. Back steps through the page history before it closes the screen.
 */
package com.elvator.inputmethod.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvator.inputmethod.kc.R;

/**
 * 使用webView呈现隐私声明
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;

    public static void start(Activity context, String url) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("show_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has history, and leaves the activity
        // only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webview);

        String url = getIntent().getStringExtra("show_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://privacy.example/privacy.html";
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes each load ignore cached copies, so the page is fetched again on each
        // visit.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("Util_", "访问的url地址：" + url);
                // These schemes go to whatever app handles them through ACTION_VIEW. If no app can
                // take the intent, the error is ignored and the link does nothing.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                // Any link whose scheme does not start with "http" is used but never loaded.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                // Loading here and returning true keeps http and https navigation inside this
                // WebView and not in an external browser.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up button closes the screen outright, skipping the WebView
                // history that Back steps through.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
