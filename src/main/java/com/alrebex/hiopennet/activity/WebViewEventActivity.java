/*
 * Opens the page named by the url extra in an embedded WebView with JavaScript on, under the title
 * extra. The WebViewClient decides each navigation by comparing the link's prefix with the domain
 * extra. The back button first walks the WebView's history and only then leaves the screen.
 */
package com.alrebex.hiopennet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrebex.hiopennet.R;

/**
 * Shows an event or news page in the app. Links inside the event's domain stay here; others open
 * in the browser.
 */
public class WebViewEventActivity extends AppCompatActivity {

    /**
     * Extra keys for the url, title and domain; callers must pass the extras under these names.
     */
    public static String urlEventKey = "url_event";
    public static String titleEventKey = "title_event";
    public static String domainEventKey = "domain_event";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_event);

        String url = getIntent().getStringExtra(urlEventKey);
        final String domain = getIntent().getStringExtra(domainEventKey);
        TextView title = findViewById(R.id.tvTitle_web_event);
        title.setText(getIntent().getStringExtra(titleEventKey));
        ImageView back = findViewById(R.id.imgBack_web_event);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.progressBar_web_event);
        webView = findViewById(R.id.webView_event);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // With no domain, every link stays in the WebView. Otherwise a link stays only if
                // its text begins with the domain string, so the domain must be given as the full
                // prefix, scheme included. Returning false lets the WebView load the link itself.
                if (domain == null || domain.isEmpty() || link.startsWith(domain)) {
                    return false;
                }
                // Any other link goes to an outside app through ACTION_VIEW, and the WebView does
                // not load it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                // Hidden once the first page finishes and never shown again for later pages.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Without a url extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages already loaded in the WebView before it closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
