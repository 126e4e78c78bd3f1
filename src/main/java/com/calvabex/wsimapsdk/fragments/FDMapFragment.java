package com.calvabex.wsimapsdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.wsimapsdk.FragmentNavigation;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.wsimapsdk.utli.LayerUtil;

import java.util.Locale;

/**
 * Stand-in for the WSI map renderer's map screen of MapActivity: it keeps the map's mode, centre
 * and the selected layer, with a button to the layer settings. The WSI map renderer is not part of
 * the app, so no map tiles are drawn.
 */
public class FDMapFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fd_map_fragment, container, false);
        view.findViewById(R.id.fdMapLayersButton).setOnClickListener(v -> {
            if (getActivity() instanceof FragmentNavigation) {
                ((FragmentNavigation) getActivity()).showMapSettingsScreen();
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            showMapInfo(getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            showMapInfo(getView());
        }
    }

    private void showMapInfo(View view) {
        String mode = "traffic".equalsIgnoreCase(MapActivity.MAP_MODE) ? "traffic" : "weather";
        ((TextView) view.findViewById(R.id.fdMapInfo)).setText(String.format(Locale.US, "%s map, %.4f, %.4f\n%s",
                mode, MapActivity.LATITUDE, MapActivity.LONGITUDE, LayerUtil.getLayerDisplayName(LayerUtil.selectedLayer)));
    }
}
