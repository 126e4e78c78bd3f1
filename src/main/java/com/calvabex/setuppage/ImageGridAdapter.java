package com.calvabex.setuppage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvabex.mflib_common.R;

/**
 * The wallpaper of the setup pages: the app icon repeated over a grid, as many tiles as fill the
 * screen (SetupActivity works the count out from the screen and tile size).
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mItemCount;

    public ImageGridAdapter(Context context, int itemCount) {
        mContext = context;
        mItemCount = Math.max(itemCount, 0);
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public Object getItem(int position) {
        return R.drawable.app_icon;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView tile = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.setup_page_grid_item_width);
        tile.setLayoutParams(new AbsListView.LayoutParams(size, size));
        tile.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = size / 5;
        tile.setPadding(padding, padding, padding, padding);
        tile.setImageResource(R.drawable.app_icon);
        tile.setAlpha(0.3f);
        return tile;
    }
}
