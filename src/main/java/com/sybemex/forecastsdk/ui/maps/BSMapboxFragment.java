/*
 * Specializes AdvancedMapboxFragment for the map screen. onCreateView inflates the layout, wires
 * the active-layer button, an optional banner ad, the animation bar and the legend bar, reads the
 * map padding dimensions and only then calls init(). onViewCreated, which runs after onCreateView,
 * installs inset listeners on the views assigned there so the button, bars and ad sit clear of
 * system bars and cutouts. The animation bar and mapController drive each other: bar callbacks set
 * progress, play, pause or stop on the controller, while the setAnimationBar* overrides push
 * dates, progress and state back to the bar.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.ads.AdFragment;

import java.time.ZonedDateTime;

public class BSMapboxFragment extends AdvancedMapboxFragment
{
	private Button activeLayerBtn = null;
	private final TextView legendTimeLeft = null;
	private final TextView legendTimeRight = null;
	private AnimationBar animationBar = null;


	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ViewGroupCompat.installCompatInsetsDispatch(view.findViewById(R.id.main));

		// Keeps the button 8dp in from the left inset; the parent's layout params must be
		// MarginLayoutParams or the cast fails.
		ViewCompat.setOnApplyWindowInsetsListener(activeLayerBtn, (v, c) -> {
			Insets b = c.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			float dp = 8.0f;
			float px = getResources().getDisplayMetrics().density * dp;
			// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 8dp is
			// 12.0 px, giving 12; at density 2.75 it is 22.0 px, giving 22.
			int pixels = (int) (px + 0.5f);
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			m.leftMargin = b.left + pixels;
			v.setLayoutParams(m);
			return WindowInsetsCompat.CONSUMED;
		});

		// The animation bar only gets horizontal margins; its top and bottom margins are left as
		// laid out.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mapAnimationBar), (v, c) -> {
			Insets b = c.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			m.leftMargin = b.left;
			m.rightMargin = b.right;
			v.setLayoutParams(m);
			return WindowInsetsCompat.CONSUMED;
		});


		ViewCompat.setOnApplyWindowInsetsListener(legendsBarView, (v, c) -> {
			Insets b = c.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			m.leftMargin = b.left;
			m.rightMargin = b.right;
			v.setLayoutParams(m);
			return WindowInsetsCompat.CONSUMED;
		});

		// The ad container also takes the bottom inset, so the banner sits above the navigation
		// bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.adContainer), (v, c) -> {
			Insets b = c.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			m.bottomMargin = b.bottom;
			m.leftMargin = b.left;
			m.rightMargin = b.right;
			v.setLayoutParams(m);
			return WindowInsetsCompat.CONSUMED;
		});

	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Clears the inherited destroyed flag because a new view is being created.
		destroyed = false;
		topView = inflater.inflate(R.layout.mapbox, container, false);

		activeLayerBtn = topView.findViewById(R.id.activeLayerBtn);
		// The button stays hidden until updateActiveLayerBtn finds a displayed product name.
		activeLayerBtn.setVisibility(View.GONE);

		activeLayerBtn.setOnClickListener(v -> showMapLayersActivity(0));

		// Setup ads now if we have one
		if(BaronForecast.mapAdKey != null)
			setupAds(getChildFragmentManager(), BaronForecast.mapAdKey);


        // The fragment's animation bar is the AnimationBar held by the AnimationBarView; its
        // listener forwards every user action to mapController.
        animationBar = ((AnimationBarView) findViewById(R.id.mapAnimationBar)).getAnimationBar();
        animationBar.setOnAnimationBarListener(new AnimationBar.AnimationBarListener()
		{
			@Override
			public void onAnimationProgressChanged(int progress)
			{
                mapController.setMapAnimationProgress(progress);
			}
			

			@Override
			public void onNowButtonClick()
			{
                mapController.stopMapAnimation();
			}


			@Override
			public void onStateButtonClick(AnimationBar.AnimationBarState state)
			{
				// Any state other than PLAYING pauses the map and forces the bar itself into
				// PAUSED, so bar and map stay in step.
				if(state == AnimationBar.AnimationBarState.PLAYING)
					mapController.startMapAnimation();
				else
				{
					mapController.pauseMapAnimation();
					animationBar.setState(AnimationBar.AnimationBarState.PAUSED);
				}
			}
		});


		View.OnClickListener showMapLayers = v -> showMapLayersActivity(0);


		legendsBarView = (LegendsBarView) topView.findViewById(R.id.mapLegendBar);
		mLegendsBar = legendsBarView.getLegendsBar();


		Resources res = getResources();
		// The padding values are stored in inherited fields before init() runs.
		mapPaddingTop = res.getDimensionPixelSize(R.dimen.map_padding_top);
		mapPaddingBottom = res.getDimensionPixelSize(R.dimen.map_padding_bottom);
		mapPaddingWithLegend = res.getDimensionPixelSize(R.dimen.map_padding_with_legend);

		// init() comes last, after the views, listeners and padding it may depend on are in place.
		init();

		return topView;
	}


	/**
	 * Shows the displayed product's display name, or hides the button when no product is displayed
	 * or its name is null.
	 */
	protected void updateActiveLayerBtn()
	{
		String prodName = null;
		MapProductEntry entry = mapController.getDisplayedProduct();
		if(entry != null)
			prodName = entry.displayName;

		if(prodName == null)
			activeLayerBtn.setVisibility(View.GONE);
		else
		{
			activeLayerBtn.setVisibility(View.VISIBLE);
			activeLayerBtn.setText(prodName);
		}
	}


	@Override
	protected void checkPlaces()
	{
		super.checkPlaces();
		updateLocationName();
	}


	@Override
	public void mapUpdated()
	{
		// Runs the superclass update plus the button refresh, then the location-name update.
		onMapUpdated();
		updateLocationName();
	}


	@Override
	protected void onMapUpdated()
	{
		super.onMapUpdated();
		updateActiveLayerBtn();
	}


	@Override
	protected void updateLocationName()
	{
		// let's grab the selected location which could be null if no new one is selected (new one means not the "active" location)
		BSLocationModel curEntry = BSActiveLocationManager.getInstance().getSelectedLocation();

		if(curEntry != null)
			curEntry.getNickName();
	}


	@Override
	public void setAnimationBarProgress(ZonedDateTime date, int progress)
	{
		// Progress is set before the date so both describe the same frame.
		animationBar.setProgress(progress);
		animationBar.setDate(date);
	}


	@Override
	public void setAnimationBarState(AnimationBar.AnimationBarState state)
	{
		animationBar.setState(state);
	}


	@Override
	public void setAnimationBarStartEndNowDate(ZonedDateTime start, ZonedDateTime end, ZonedDateTime now)
	{
		animationBar.setStartEndNowDate(start, end, now);
	}


	@Override
	protected void setSecondaryProductText(String bsMapProductData)
	{
	}


	/**
	 * Frame 0 is labelled "now"; any other frame is labelled "past" on the left and "future" on
	 * the right, so leftFrame 0 with rightFrame 5 gives now and future.
	 */
	@Override
	protected void setProductText(String bsMapProductData, int leftFrame, int rightFrame)
	{
		if(legendTimeLeft != null)
		{
			if(leftFrame == 0)
				legendTimeLeft.setText(this.getResources().getString(R.string.nowCaps));
			else
				legendTimeLeft.setText(this.getResources().getString(R.string.pastCaps));
		}

		if(legendTimeRight != null)
		{
			if(rightFrame == 0)
				legendTimeRight.setText(this.getResources().getString(R.string.nowCaps));
			else
				legendTimeRight.setText(this.getResources().getString(R.string.futureCaps));
		}
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == R.id.mapOverlay)
		{
			showMapLayersActivity(0);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected boolean isLapsing()
	{
		// Counts as lapsing while the bar is playing or paused; any other bar state is treated as
		// not animating.
		return animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PLAYING || animationBar.getAnimationBarState() == AnimationBar.AnimationBarState.PAUSED;
	}


	/*
	* Setup the ads
	* adds the banner ad fragment for the ad info's unit and size,
	* unless the network is "none" or an ad fragment is already present
	 */
	private void setupAds(FragmentManager childFragmentManager, BSAdInfo adInfo)
	{
		String unit = adInfo.getAdNetworkKey();

		// If getAdNetworkKey returns null, the comparison below throws, so the ad info must always
		// carry a network key.
		String size = adInfo.getAdSizeAsString();

		// bail if we have no network
		if(unit.compareTo("none") == 0)
			return;

		// if we already have this fragment, we don't need to reset anything
		Fragment fBannerAd = childFragmentManager.findFragmentById(R.id.adContainer);

		// Looking up the container first lets a recreated view reuse an ad fragment the child
		// manager has already restored instead of stacking a second one.
		if(fBannerAd == null)
		{
			Bundle args = new Bundle();
			args.putString("unit", unit);
			args.putString("size", size);
			args.putBoolean("forceBanner", false);

			fBannerAd = new AdFragment();
			fBannerAd.setArguments(args);

			FragmentTransaction trans = childFragmentManager.beginTransaction();
			trans.replace(R.id.adContainer, fBannerAd);
			// commitAllowingStateLoss lets the ad be added even after state has been saved, at the
			// risk of the transaction not being restored.
			trans.commitAllowingStateLoss();
		}
	}
}
