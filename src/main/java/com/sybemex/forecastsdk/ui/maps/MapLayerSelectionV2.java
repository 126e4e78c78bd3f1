/*
 * Lets the user choose what the map shows: one product, whether pins and the legend appear, and
 * the map type. onCreate reads the "args" bundle, using the keys that
 * SimpleMapboxFragment.MapController.buildBundleForMapLayersActivity writes, and fills a
 * single-choice product list, two check boxes and a spinner. The Done button calls choice(), which
 * reads the widgets back into an Intent under the same keys, and returns it as an OK result for
 * updateSettingsWithIntent to store. Any key that is missing falls back to a default: pins and
 * legend shown, and the automatic map type.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradanor.velocityweather.Mapbox.WeatherMapbox;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's layer chooser: the product to show, whether pins and the legend show, and the map
 * type. It starts from the "args" bundle of the map and returns the choice as extras.
 */
public class MapLayerSelectionV2 extends BaseActivity {
    /** Spinner order, the map types' values. */
    private static final String[] MAP_TYPES = {"Automatic", "Light", "Dark", "Satellite"};

    /**
     * Keeps the same order as the list rows, so a checked row position indexes straight back into
     * this list to get the product code.
     */
    private final List<MapProductEntry> products = new ArrayList<>();
    private ListView productList;
    private CheckBox showPins;
    private CheckBox showLegend;
    private Spinner mapType;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bs_map_layers);
        Bundle args = getIntent().getBundleExtra("args");
        // Without the extra, every read below gets its default value and the product list stays
        // empty.
        if (args == null) {
            args = new Bundle();
        }
        // The cast expects a List of MapProductEntry, such as the ArrayList that the map fragment
        // puts under "products"; a missing key adds nothing.
        List<MapProductEntry> given = (List<MapProductEntry>) args.getSerializable("products");
        if (given != null) {
            products.addAll(given);
        }
        List<String> names = new ArrayList<>();
        // Stays -1 when "product" is absent or matches no code, and then no row starts checked.
        int checked = -1;
        for (int i = 0; i < products.size(); i++) {
            names.add(products.get(i).displayName);
            // For codes ["a","b"] and a stored "b", checked becomes 1; if two entries share a
            // code, the later one wins.
            if (products.get(i).code.equals(args.getString("product"))) {
                checked = i;
            }
        }
        productList = findViewById(R.id.bs_layers_products);
        productList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        productList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            productList.setItemChecked(checked, true);
        }
        showPins = findViewById(R.id.bs_layers_pins);
        showPins.setChecked(args.getBoolean("showPins", true));
        showLegend = findViewById(R.id.bs_layers_legend);
        showLegend.setChecked(args.getBoolean("showLegend", true));
        mapType = findViewById(R.id.bs_layers_map_type);
        ArrayAdapter<String> types = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, MAP_TYPES);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mapType.setAdapter(types);
        // The spinner position doubles as the map type value, because MAP_TYPES lists the types in
        // value order.
        int type = args.getInt("mapType", WeatherMapbox.MAP_TYPE_AUTO);
        // A stored value outside the four positions, such as 7 or -1, falls back to MAP_TYPE_AUTO
        // instead of being passed to setSelection.
        mapType.setSelection(type >= 0 && type < MAP_TYPES.length ? type : WeatherMapbox.MAP_TYPE_AUTO);
        Button done = findViewById(R.id.bs_layers_done);
        done.setOnClickListener(v -> finishWithChoice());
    }

    Intent choice() {
        Intent data = new Intent();
        // getCheckedItemPosition returns -1 when no row is checked.
        int position = productList.getCheckedItemPosition();
        // With nothing checked, "product" is left out, so updateSettingsWithIntent keeps the
        // product already stored.
        if (position >= 0 && position < products.size()) {
            data.putExtra("product", products.get(position).code);
        }
        data.putExtra("showPins", showPins.isChecked());
        data.putExtra("showLegend", showLegend.isChecked());
        // The position is sent as the map type itself, the same mapping onCreate used to pick the
        // selection.
        data.putExtra("mapType", mapType.getSelectedItemPosition());
        return data;
    }

    private void finishWithChoice() {
        // Only Done sets a result; leaving any other way keeps the Activity default,
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK, choice());
        finish();
    }
}
