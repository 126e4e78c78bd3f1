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
import com.calvabex.utils.Utils;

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
        JSONObject ticker = getTicker(AppConfig.getTicker());
        view.getLayoutParams().height = Utils.scalePixels(inflater.getContext(), ticker.optInt("height"));
        String url = ticker.optString("url", null);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    static JSONObject getTicker(String tickerJson) {
        try {
            return new JSONObject(tickerJson);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
