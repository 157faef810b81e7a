package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page named by R.string.privacy_link; the page ships in the assets.
 */
public class MRYTCHAE_PrivacyPolicy extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }
}
