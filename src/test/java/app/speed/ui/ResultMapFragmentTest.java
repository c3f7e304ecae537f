/*
 * Robolectric tests for the results map tab, driven through MainActivity. Each test opens a new
 * activity, selects tab 1 and settles the main looper, then reads the fragment's map markers,
 * camera and views. saveFour inserts four results through SpeedTestDao; the markers show each
 * result's fourth argument as its longitude. The best or worst choice is checked across reopened
 * activities, and so are the permission and location-off notices.
 */
package app.speed.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static app.speedtest.dao.SpeedTestDaoTest.result;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import app.speedtest.dao.SpeedTestDao;
import app.speedtest.dao.SpeedTestDaoTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The results map tab (tab 1 of MainActivity) with results saved at known places. */
@RunWith(RobolectricTestRunner.class)
public class ResultMapFragmentTest {
    /**
     * Each test instance opens its own database, and tearDown closes it.
     */
    SpeedTestDatabase db = SpeedTestDaoTest.open();
    ShadowLocationManager location = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    /**
     * Kept so that tests can read the host's last permission request and feed a result back into
     * it.
     */
    MainActivity host;

    @After public void tearDown() { db.close(); }

    void saveFour() {
        SpeedTestDao dao = db.speedTestDao();
        long now = System.currentTimeMillis();
        // Longitudes 7 and 7.001 are taken as one place in the stats, and the last argument 0
        // marks the one cellular result.
        dao.insert(result(now - 4000, 5000, 800, 7, 1));
        dao.insert(result(now - 3000, 9000, 2000, 7.001, 1)); // fastest, same place as the first
        dao.insert(result(now - 2000, 1000, 100, 8, 0));      // slowest, cellular
        dao.insert(result(now - 1000, 6000, 900, 9, 1));
    }

    ResultMapFragment open() throws Exception {
        // Each call builds a new MainActivity, so a choice that survives open() was kept outside
        // the fragment instance.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.tabLayout.getTabAt(1).select();
        settle();
        return host.getMapFragment();
    }

    /**
     * Fifteen rounds each sleep 50 ms of real time and advance the main looper by 400 ms, about
     * 750 ms of real and 6 s of looper time, so work finishing off the main thread can post back.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    static TreeSet<Double> markerLongitudes(ResultMapFragment fragment) {
        TreeSet<Double> longitudes = new TreeSet<>();
        // TreeSet sorts the longitudes and merges equal ones, so the string form lists each
        // distinct longitude once in ascending order.
        for (Marker marker : fragment.mapManager.map.markers) longitudes.add(marker.getPosition().longitude);
        return longitudes;
    }

    static String text(ResultMapFragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test public void showsAMarkerPerResultAndKeepsTheBestOrWorstChoice() throws Exception {
        saveFour();
        ResultMapFragment fragment = open();
        assertEquals("[7.0, 7.001, 8.0, 9.0]", markerLongitudes(fragment).toString());

        // Choosing best keeps only the 9000 result at 7.001 and centres the camera on it.
        fragment.bestResultText.performClick();
        settle();
        assertEquals("[7.001]", markerLongitudes(fragment).toString());
        LatLng camera = fragment.mapManager.map.getCameraPosition().target;
        assertEquals(45.0012, camera.latitude, 1e-9);
        assertEquals(7.001, camera.longitude, 1e-9);

        // A freshly opened activity still shows only the best result, so the choice outlives the
        // activity.
        fragment = open();
        assertEquals("[7.001]", markerLongitudes(fragment).toString());
        fragment.worstResultText.performClick();
        settle();
        assertEquals("[8.0]", markerLongitudes(fragment).toString());
        assertEquals("[8.0]", markerLongitudes(open()).toString());
    }

    static String stats(ResultMapFragment f) {
        // The four counters are joined with spaces, in order: tests, places, cellular share, Wi-Fi
        // share.
        return f.testsCountText.getText() + " " + f.placesCountText.getText() + " " + f.cellPercentText.getText() + " " + f.wifiPercentText.getText();
    }

    @Test public void topStatsCountTestsPlacesAndShares() throws Exception {
        assertEquals("0 0 0% 0%", stats(open()));
        saveFour();
        // Four results; three places, as 7 and 7.001 count as one; one cellular result of four is
        // 25%, and the other three make 75% Wi-Fi.
        assertEquals("4 3 25% 75%", stats(open()));
    }

    @Test public void locateMeMovesTheCameraToTheReportedLocation() throws Exception {
        // Permission is granted and the provider enabled before opening, so the map's my-location
        // layer is on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ResultMapFragment fragment = open();
        GoogleMap map = fragment.mapManager.map;
        assertTrue(map.isMyLocationEnabled());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        // The last known location is set only after opening, so the camera target comes from the
        // click, not from opening.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        fragment.locationFab.performClick();
        settle();
        assertEquals(new LatLng(52.37, 4.89), map.getCameraPosition().target);
    }

    @Test public void showsTheNoticeWithoutPermissionOrWithLocationOff() throws Exception {
        location.setLocationEnabled(false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ResultMapFragment fragment = open(); // showing the tab asks for the permission
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[1]);
        // Both requested permissions are denied through the host, which is expected to show the
        // no-permission notice and hide the locate button.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, fragment.noPermissionLayout.getVisibility());
        assertEquals(View.GONE, fragment.locationFab.getVisibility());
        assertEquals(host.getString(R.string.message_no_permission), text(fragment, R.id.messageNoPermission));

        // With permission now granted but location still off, a newly opened tab shows the
        // GPS-disabled notice instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        fragment = open();
        assertEquals(View.VISIBLE, fragment.gpsDisabledLayout.getVisibility());
        assertEquals(View.GONE, fragment.locationFab.getVisibility());
        assertEquals(host.getString(R.string.map_no_gps_message), text(fragment, R.id.locationDisabledTextView));
    }
}
