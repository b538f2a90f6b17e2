/*
 * Shows a policy page in a WebView inside the session-aware base screen. initViews sets the title,
 * wires the back button and loads the given URL. Back first steps back through the WebView's
 * history, and only when there is none does it close the screen with a slide.
 */
package com.alrebex.hiopennet.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alrebex.hiopennet.R;

/**
 * The policy page: shows the title it is given (KEY_TITLE) and loads the page at KEY_URL, the policy
 * URL setting with the language code appended.
 */
public class WebViewPolicyActivity extends SessionBaseActivity implements View.OnClickListener {

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_web_view_policy);
    }

    @Override
    public void initViews() {
        ((TextView) findViewCached(R.id.txtTitlePolicy)).setText(getIntent().getStringExtra(KEY_TITLE));
        findViewCached(R.id.btnBackPolicy).setOnClickListener(this);

        WebView webView = (WebView) findViewCached(R.id.webViewPolicy);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBackPolicy) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Looked up again here rather than held in a field.
        WebView webView = (WebView) findViewCached(R.id.webViewPolicy);
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public String getActivityName() {
        return "WebViewPolicyActivity";
    }

    /**
     * Empty body: this screen does nothing with notification extras.
     */
    @Override
    public void handleNotifyExtras(Bundle extras) {
    }
}
