// Stand-in for the maker's privacy-policy screen (maker library, not served here): shows the
// policy page of a PrivacyPolicyBuilder in a WebView.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mine.videoplayer.R;

import java.util.Locale;

import policy.PrivacyPolicyBuilder;
import util.ArgumentStore;

/**
 * Shows a policy page: the builder's URL when the network is up, its bundled asset file
 * otherwise or when the page fails to load. Chinese locales get the Chinese variants when set.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String KEY_BUILDER = "privacy_policy_builder";

    private PrivacyPolicyBuilder builder;
    private WebView webView;
    private String assetUrl;

    public static void open(Context context, PrivacyPolicyBuilder builder) {
        ArgumentStore.put(KEY_BUILDER, builder);
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = (PrivacyPolicyBuilder) ArgumentStore.get(KEY_BUILDER, false);
        if (builder == null) {
            finish();
            return;
        }
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        String url = pick(chinese, builder.getChineseUrl(), builder.getUrl());
        String asset = pick(chinese, builder.getChineseAssetFile(), builder.getAssetFile());
        assetUrl = asset == null ? null : "file:///android_asset/" + asset;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Drawable background = builder.getBackground();
        if (background != null) {
            root.setBackground(background);
        }
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(builder.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (builder.getToolbarColor() != 0) {
            toolbar.setBackgroundColor(builder.getToolbarColor());
        }
        if (builder.getTextColor() != 0) {
            toolbar.setTitleTextColor(builder.getTextColor());
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().mutate().setTint(builder.getTextColor());
            }
        }
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setForceDark(builder.isDarkMode() ? android.webkit.WebSettings.FORCE_DARK_ON
                    : android.webkit.WebSettings.FORCE_DARK_OFF);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A page that cannot be loaded falls back to the bundled copy.
                if (request.isForMainFrame() && assetUrl != null && !assetUrl.equals(request.getUrl().toString())) {
                    view.loadUrl(assetUrl);
                }
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (url != null && (assetUrl == null || isOnline())) {
            webView.loadUrl(url);
        } else if (assetUrl != null) {
            webView.loadUrl(assetUrl);
        }
    }

    private static String pick(boolean chinese, String chineseValue, String value) {
        if (chinese && !TextUtils.isEmpty(chineseValue)) {
            return chineseValue;
        }
        return TextUtils.isEmpty(value) ? null : value;
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && builder != null && ArgumentStore.get(KEY_BUILDER, false) == builder) {
            ArgumentStore.get(KEY_BUILDER, true);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
