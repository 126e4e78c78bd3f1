/*
 * Hosts the map screen. It sets up an edge-to-edge window with a toolbar, creates a
 * BSMapboxFragment, registers itself as that fragment's location data source and places the
 * fragment in the container. The data-source methods delegate to the singleton managers
 * BSFavLocManager, BSActiveLocationManager and BSDeviceManager, so the fragment sees the same
 * favourite, active, selected and device locations those managers hold. A running flag is kept in
 * private shared preferences named after the activity's local class name.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.List;

public class BSMapboxActivity extends BaseActivity implements BSLocationDataSource
{
	BSMapboxFragment mapboxFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Edge-to-edge is enabled before the content view exists, so the window draws behind the
		// system bars and the inset listeners below must supply the spacing.
		EdgeToEdge.enable(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Compat inset dispatch lets sibling views still receive insets even though the toolbar
		// listener returns CONSUMED.
		ViewGroupCompat.installCompatInsetsDispatch(findViewById(R.id.main));

		Toolbar tb = findViewById(R.id.toolbar);
		setSupportActionBar(tb);

		WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		// Requests dark status-bar icons for the content drawn behind the bar.
		insetsController.setAppearanceLightStatusBars(true);

		ViewCompat.setOnApplyWindowInsetsListener(tb, (v, c) -> {
			Insets b = c.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			// The toolbar takes the bar and cutout insets as padding on the left, top and right,
			// with bottom 0 so it only grows under the status bar; consuming them stops its
			// children from applying them again.
			v.setPadding(b.left, b.top, b.right, 0);
			return WindowInsetsCompat.CONSUMED;
		});

		// A resource flag lets some configurations lock the screen to portrait.
		if(this.getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		mapboxFragment = new BSMapboxFragment();
		// The data source is attached before the transaction is committed, so it is set before the
		// fragment's lifecycle starts.
		mapboxFragment.setDataSource(this);

		getSupportFragmentManager().beginTransaction().replace(R.id.mapFragmentContainer, mapboxFragment).commit();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_location_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Only the done item reports the event as handled; the locations item starts
		// BSLocationsActivity and then still falls through to the superclass handler.
		if(id == R.id.done)
		{
			doneButtonPressed();
			return true;
		}
		else if(id == R.id.mapLocations)
		{
			Intent i = new Intent(this, BSLocationsActivity.class);
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}


	private void doneButtonPressed()
	{
		finish();
	}


	@Override
	public boolean isRunning()
	{
		SharedPreferences prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
		// Defaults to true when the flag has never been written.
		return prefs.getBoolean("active", true);
	}


	@Override
	public void setRunning()
	{
		SharedPreferences prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("active", true);
		// commit() writes synchronously, so the flag is stored before the method returns.
		edit.commit();
	}


	@Override
	public void stopRunning()
	{
		SharedPreferences prefs = getSharedPreferences(getLocalClassName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("active", false);
		edit.commit();
	}


	/**
	 * Starts from the favourites list, inserts the device location at index 0 when one exists and
	 * the caller wants it, then lets BSActiveLocationManager reorder the active entry; for
	 * example, favourites [A, B] with device D and wantsDeviceLocation true become [D, A, B]
	 * before that reordering.
	 */
	@Override
	public List<BSLocationModel> getOrderedLocationList(boolean wantsDeviceLocation)
	{
		BSFavLocManager favLocManager = BSFavLocManager.getInstance();
		BSActiveLocationManager activeLocMan = BSActiveLocationManager.getInstance();
		BSDeviceManager bsDeviceManager = BSDeviceManager.getInstance();


		// get an ordered list of locations
		List<BSLocationModel> orderedLocationList = favLocManager.getLocations();

		// get the device location if we can
		BSDeviceLocationModel deviceModel = bsDeviceManager.getValidAndUserEnabledDeviceLocation();

		// is device location enabled and are we getting one in this context?
		if((deviceModel != null) && wantsDeviceLocation)
			orderedLocationList.add(0, deviceModel);

		// move the active location to the front
		activeLocMan.moveActiveToFront(orderedLocationList);

		return orderedLocationList;
	}


	@Override
	public BSLocationModel getLocationForId(String placeId)
	{
		return BSFavLocManager.getInstance().getLocationForId(placeId);
	}


	@Override
	public BSLocationModel getSelectedLocation()
	{
		return BSActiveLocationManager.getInstance().getSelectedLocation();
	}


	@Override
	public BSLocationModel getActiveLocation()
	{
		return BSActiveLocationManager.getInstance().getActiveLocation();
	}


	@Override
	public void clearSelectedLocation()
	{
		BSActiveLocationManager.getInstance().clearSelected();
	}


	@Override
	public BSLocationModel getDeviceLocation()
	{
		// May return null; getOrderedLocationList checks for that case.
		return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
	}
}
