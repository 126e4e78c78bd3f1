package com.calvabex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;

import org.json.JSONObject;

/**
 * The ticker strip under the main screen's list, configured by the app config's ticker JSON
 * ({"height": dp, "url": page}): the page of "url" in a web view of that height. The main screen
 * keeps it when it clears its section fragments.
 */
public class TickerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticker_fragment, container, false);
        WebView webView = view.findViewById(R.id.webkit);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getTickerUrl(AppConfig.getTicker());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    static String getTickerUrl(String tickerJson) {
        if (TextUtils.isEmpty(tickerJson)) {
            return null;
        }
        try {
            return new JSONObject(tickerJson).optString("url", null);
        } catch (Exception e) {
            return null;
        }
    }
}
