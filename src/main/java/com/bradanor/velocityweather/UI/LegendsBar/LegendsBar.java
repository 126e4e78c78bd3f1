/*
 * Builds a list of product legends inside the LinearLayout it is given. Each addLegend call
 * appends a name row and an image row, and Glide fills the image from a URL made of the SDK base
 * URL, the product code and its configuration. removeLegends removes every row added so far.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * The legends of the products on the map: each one its name and the legend image the weather
 * data server draws for the product's code and configuration.
 */
public class LegendsBar {
    private final LinearLayout container;

    LegendsBar(LinearLayout container) {
        this.container = container;
    }

    /**
     * Both segments are URL-encoded, and a null config becomes an empty segment; with base B, code
     * "temp" and config "c1" the result is B + "legends/temp/c1.png".
     */
    static String legendUrl(String code, String config) {
        return String.format(Locale.US, "%slegends/%s/%s.png", SDKConfiguration.getBaseUrl(),
                android.net.Uri.encode(code), android.net.Uri.encode(config == null ? "" : config));
    }

    public void addLegend(String name, String code, String config) {
        TextView label = new TextView(container.getContext());
        label.setText(name);
        ImageView image = new ImageView(container.getContext());
        image.setAdjustViewBounds(true);
        container.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no base URL the two rows are still added, but no image request is made.
        if (!SDKConfiguration.getBaseUrl().isEmpty()) {
            Glide.with(container.getContext()).load(legendUrl(code, config)).into(image);
        }
    }

    public void removeLegends() {
        container.removeAllViews();
    }
}
