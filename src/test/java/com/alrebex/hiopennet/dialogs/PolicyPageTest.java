/*
 * Starts the policy WebView activity with an intent built the way settings would build it, the
 * policy URL setting plus "/" plus a language code, then checks the title text and the URL the
 * WebView last loaded.
 */
package com.alrebex.hiopennet.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.WebViewPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings action 9: the policy page loads the policy URL setting for the language and shows its title. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {

    @Test
    public void loadsPolicyUrlWithLanguageAndShowsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WebViewPolicyActivity.class);
        intent.putExtra(WebViewPolicyActivity.KEY_URL, context.getString(R.string.url_policy) + "/" + "kh");
        intent.putExtra(WebViewPolicyActivity.KEY_TITLE, context.getString(R.string.more_policy));
        WebViewPolicyActivity activity = Robolectric.buildActivity(WebViewPolicyActivity.class, intent).setup().get();

        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.txtTitlePolicy)).getText().toString());
        // The Robolectric shadow records the loadUrl argument, so no page is actually fetched.
        assertEquals("http://127.0.0.1:8080/policy/kh",
                shadowOf((WebView) activity.findViewById(R.id.webViewPolicy)).getLastLoadedUrl());
    }
}
