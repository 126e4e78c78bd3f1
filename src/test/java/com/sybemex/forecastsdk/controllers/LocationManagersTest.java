/*
 * Exercises the SDK's saved, device, active and GPS location singletons on Robolectric's
 * application, through their public methods. Because the singletons outlive a single test, setUp
 * points the context manager at this test's application. It then uses reflection to null the
 * favourites cache, the device location and the active choice, and to clear the favourites, GPS
 * and active-location listener lists. Listener callbacks go into the shared heard list, so the
 * tests can check which events fired and in what order, along with storage, fallback of the active
 * place, device-location validity and permission filtering.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagersTest {
    /**
     * Callback names in firing order; JUnit builds a new instance for each test, so this list
     * starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();

    /** The managers are process singletons; each test starts them afresh on its own app. */
    @Before
    public void setUp() throws Exception {
        // Robolectric creates a fresh application for each test, so the shared context manager
        // must be pointed at this one before the managers are used.
        ApplicationContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The cache is nulled rather than emptied; the favourites test relies on a null cache
        // being loaded again from storage on the next read.
        reset(BSFavLocManager.getInstance(), "locations", null);
        reset(BSDeviceManager.getInstance(), "deviceLocation", null);
        reset(BSActiveLocationManager.getInstance(), "selected", null);
        ((List<?>) field(BSFavLocManager.getInstance(), "listeners").get(BSFavLocManager.getInstance())).clear();
        ((List<?>) field(GPSManager.getInstance(), "listeners").get(GPSManager.getInstance())).clear();
        ((List<?>) field(BSActiveLocationManager.getInstance(), "listeners").get(BSActiveLocationManager.getInstance())).clear();
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the name
     * must be declared directly on the manager's class; otherwise NoSuchFieldException fails
     * setUp.
     */
    private static Field field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    /**
     * Only the id and name vary, so tests tell places apart by uuid or nickname; coordinates and
     * time zone are the same for all.
     */
    private static BSLocationModel place(String id, String name) {
        return new BSLocationModel(id, name, 41.9, -87.6, "America/Chicago");
    }

    /**
     * Only latitude and longitude are set on the fix; the provider name is fixed.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void favouritesAreKeptInOrderStoredAndReadAgain() throws Exception {
        BSFavLocManager favs = BSFavLocManager.getInstance();
        // Only additions and deletions are recorded; the other callbacks are left empty so they
        // cannot show up in heard.
        favs.addLocationChangeListener(new BSFavLocManagerListener() {
            public void alertTappedForLocation(BSLocationModel l) {}
            public void currentLocationAdded() {}
            public void locationAdded(BSLocationModel l) { heard.add("added " + l.getUuid()); }
            public void locationDeleted(String id) { heard.add("deleted " + id); }
            public void locationDisabled(BSLocationModel l) {}
            public void locationEnabled(BSLocationModel l) {}
            public void locationsRearranged() {}
        });

        assertTrue(favs.addLocation(place("a", "Chicago")));
        assertTrue(favs.addLocation(place("b", "Denver")));
        // The uuid is the key: a second "a" is refused and the Chicago entry keeps its place and
        // name.
        assertFalse("a second place with the same uuid", favs.addLocation(place("a", "Other")));
        assertTrue(favs.deleteLocation("b"));
        // Deleting succeeds once; the second attempt finds nothing and returns false.
        assertFalse(favs.deleteLocation("b"));
        assertTrue(favs.addLocation(place("c", "Austin")));

        // The returned list is detached from the manager: adding "x" to it does not make "x"
        // findable.
        List<BSLocationModel> copy = favs.getLocations();
        copy.add(place("x", "not saved"));
        assertNull(favs.getLocationForId("x"));

        // Dropping the cache forces getLocations to read storage again. Two entries come back, in
        // insertion order a then c, with names and time zone intact, which shows each change was
        // stored as it happened.
        reset(favs, "locations", null);
        List<BSLocationModel> reread = favs.getLocations();
        assertEquals(2, reread.size());
        assertEquals("Chicago", reread.get(0).getNickName());
        assertEquals("Austin", favs.getLocationForId("c").getNickName());
        assertEquals("America/Chicago", reread.get(1).getTimezone());
        // Events fire only for changes that succeeded; the refused duplicate and the failed second
        // delete add nothing.
        assertEquals(Arrays.asList("added a", "added b", "deleted b", "added c"), heard);
    }

    @Test
    public void theActiveLocationFallsBackWhenTheChosenOneIsGone() {
        BSFavLocManager favs = BSFavLocManager.getInstance();
        BSActiveLocationManager active = BSActiveLocationManager.getInstance();
        // With no saved places and no device location, there is nothing to make active.
        assertNull(active.getActiveLocation());

        favs.addLocation(place("a", "Chicago"));
        favs.addLocation(place("b", "Denver"));
        // With no explicit choice, the first saved place is active.
        assertEquals("the first saved place", "a", active.getActiveLocation().getUuid());

        active.setActiveLocation(favs.getLocationForId("b"));
        assertEquals("b", active.getActiveLocation().getUuid());
        List<BSLocationModel> list = favs.getLocations();
        list.add(place("c", "Austin"));
        // moveActiveToFront reorders the given list in place: [a, b, c] with b active becomes [b,
        // a, c], and the others keep their relative order.
        active.moveActiveToFront(list);
        assertEquals(Arrays.asList("b", "a", "c"), Arrays.asList(list.get(0).getUuid(), list.get(1).getUuid(), list.get(2).getUuid()));

        // Once the chosen place is deleted, the active location falls back to the first remaining
        // saved place.
        favs.deleteLocation("b");
        assertEquals("a", active.getActiveLocation().getUuid());

        // A valid device fix now outranks the saved places, while an explicit choice made
        // afterwards still overrides it.
        BSDeviceManager.getInstance().updateLocation(fix(40.0, -105.0));
        assertTrue("the device goes before the saved places", active.getActiveLocation().isDeviceLocation());
        active.setActiveLocation(favs.getLocationForId("a"));
        assertEquals("a", active.getActiveLocation().getUuid());
    }

    @Test
    public void theDeviceLocationCountsOnlyWhenTheUserAllowsItAndIsValid() {
        BSDeviceManager devices = BSDeviceManager.getInstance();
        List<Double> moved = new ArrayList<>();
        // Only the distance argument of each update is kept.
        devices.addDeviceChangeListener((location, distance) -> moved.add(distance));

        // A 0,0 fix is taken in and reported to listeners but not counted as a valid position.
        devices.updateLocation(fix(0.0, 0.0));
        assertNull("0,0 is no position", devices.getValidAndUserEnabledDeviceLocation());
        devices.updateLocation(fix(40.0, -105.0));
        BSDeviceLocationModel device = devices.getValidAndUserEnabledDeviceLocation();
        assertEquals(40.0, device.getLatitude(), 0);
        // The first update reports a distance of 0. The second is measured from 0,0 to 40,-105 and
        // exceeds 1,000,000, which is over a thousand kilometres if the unit is metres.
        assertEquals(0.0, moved.get(0), 0);
        assertTrue("moved from 0,0 to Colorado", moved.get(1) > 1_000_000);

        // Writing userEnabled=false straight into the manager's preferences withdraws the user's
        // consent; commit writes synchronously, so the next read already sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("BSDeviceManager", Context.MODE_PRIVATE)
                .edit().putBoolean("userEnabled", false).commit();
        assertNull(devices.getValidAndUserEnabledDeviceLocation());
        // With the first two flags set, the same stored model comes back despite the withdrawn
        // consent; with all three clear, nothing does.
        assertSame(device, devices.getDeviceLocation(true, true, false));
        assertNull(devices.getDeviceLocation(false, false, false));
    }

    @Test
    public void onlyLocationPermissionAnswersReachTheGpsListeners() {
        GPSManager gps = GPSManager.getInstance();
        gps.addGPSListener(new GPSManagerListener() {
            public void locationUpdatedWith(Location location) {}
            public void servicesAuthorized() { heard.add("authorized"); }
            public void servicesDenied() { heard.add("denied"); }
            public void servicesStarted() {}
            public void servicesStopped() {}
        });

        // An answer for a non-location permission reaches no listener.
        gps.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Fine location denied but coarse granted is reported once as authorized.
        gps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Fine location alone denied is reported as denied.
        gps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList("authorized", "denied"), heard);
        // The answers passed to the callback do not change what checkLocationAccess reports.
        assertFalse(gps.checkLocationAccess());
    }
}
