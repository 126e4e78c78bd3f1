package com.calvabex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvabex.mflib_common.R;

/**
 * Plays a YouTube video embedded in a story full screen. The story page hands over the embed
 * address ("youTubeUrl", taken from a "whiz://iframe-" link); a watch or short link is turned
 * into its embed page, which plays in a web view. Links out of the player open outside the app.
 */
public class YouTubePlayerActivity extends MFFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = toEmbedUrl(getIntent().getStringExtra("youTubeUrl"));
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.youtube_player_activity);
        WebView webView = findViewById(R.id.webkit);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Links out of the player (the YouTube logo, related videos) open outside
                if (!link.contains("/embed/")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }

    /**
     * The embed page of a YouTube address: "//www.youtube.com/embed/ID" gets https, and a watch or
     * short link ("watch?v=ID", "youtu.be/ID") becomes "https://www.youtube.com/embed/ID".
     */
    static String toEmbedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (url.startsWith("//")) {
            url = "https:" + url;
        } else if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        String id = null;
        if (uri.getPath() != null && uri.getPath().startsWith("/embed/")) {
            return url;
        } else if (uri.getQueryParameter("v") != null) {
            id = uri.getQueryParameter("v");
        } else if ("youtu.be".equals(uri.getHost()) && uri.getLastPathSegment() != null) {
            id = uri.getLastPathSegment();
        }
        return id == null ? url : "https://www.youtube.com/embed/" + id;
    }
}
