/*
 * Builds the layer list from the keys of MapActivity.mapLayers, ordered by display name, so a
 * row's position leads back to its key. A tap writes that key to LayerUtil.selectedLayer, which
 * FDMapFragment reads when it is shown again. The tap then asks the host activity to return to the
 * map.
 */
package com.calvabex.wsimapsdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.wsimapsdk.FragmentNavigation;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.wsimapsdk.utli.LayerUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The map's layer settings: the layers of MapActivity.mapLayers by display name; choosing one
 * makes it the map's layer and goes back to the map.
 */
public class FDMapSettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fd_map_settings_fragment, container, false);
        final ArrayList<String> keys = new ArrayList<>(MapActivity.mapLayers.keySet());
        // The keys are sorted rather than the names, and names is built from them in this order,
        // so the keys and names lists stay aligned index for index.
        Collections.sort(keys, (a, b) -> LayerUtil.getLayerDisplayName(a).compareTo(LayerUtil.getLayerDisplayName(b)));
        ArrayList<String> names = new ArrayList<>();
        for (String key : keys) {
            names.add(LayerUtil.getLayerDisplayName(key));
        }
        ListView list = view.findViewById(R.id.fdMapLayerList);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // Checks the row of the current layer; indexOf gives -1 when selectedLayer is not a key of
        // mapLayers.
        list.setItemChecked(keys.indexOf(LayerUtil.selectedLayer), true);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // position indexes keys directly because the names list was built in the same order.
            LayerUtil.selectedLayer = keys.get(position);
            // The new layer is stored even when the host is not a FragmentNavigation; in that case
            // the settings screen stays open.
            if (getActivity() instanceof FragmentNavigation) {
                ((FragmentNavigation) getActivity()).goToPreviousScreen();
            }
        });
        return view;
    }
}
