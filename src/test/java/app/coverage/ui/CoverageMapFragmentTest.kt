/*
 * Drives the coverage tab of the main screen against a local coverage server, using Robolectric
 * shadows for permissions, location and the map. Setup starts the server, grants location with a
 * last known fix, opens the main activity on tab 2 and captures the GoogleMap from the child
 * SupportMapFragment. Each test then reads the tile requests the server logged and the views the
 * fragment shows. Posted work runs only when the main looper is idled, so steps are followed by
 * idle(), and waitFor polls with real sleeps for work done on other threads.
 */
package app.coverage.ui

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import coverageserver.CoverageServer
import coverageserver.CoverageServer.params
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The coverage tab (tab 2) of the main screen. */
@RunWith(RobolectricTestRunner::class)
class CoverageMapFragmentTest {
    private lateinit var server: CoverageServer
    private lateinit var tabs: TabLayout
    private lateinit var fragment: CoverageMapFragment
    private lateinit var map: GoogleMap
    private val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun open() {
        server = CoverageServer.startForApp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Set before the activity is built, so the fix is already in place when the fragment first
        // asks for it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 53.4808; longitude = -2.2426 })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        tabs = activity.findViewById(R.id.tabs)
        showTab(2)
        fragment = activity.coverageFragment!!
        (fragment.childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment).getMapAsync { map = it }
        // Runs the looper so that getMapAsync delivers the map before any test reads map.
        idle()
    }

    @After
    fun close() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    private fun remoteConfig(fiveG: Boolean) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
        "coverage_tab_coverage_default_zoom" to 12, "coverage_tab_coverage_min_zoom" to 3,
        "coverage_tab_coverage_max_zoom" to 18, "coverage_tab_5g_enabled" to fiveG))

    /**
     * Advances the main looper by one second of its clock, running whatever falls due, including
     * delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    private fun showTab(i: Int) = tabs.getTabAt(i)!!.select().also { idle() }

    /**
     * Polls done up to 100 times, idling the looper and sleeping 50 ms of real time between tries,
     * so background work gets about five seconds before the test fails.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The tile requests since the last tile cache clear, once all have been answered. */
    private fun tileRequests(): List<String> {
        // Waits for every pending tile of the single overlay before reading the log, and drops
        // requests whose path starts with /networks so only tile fetches remain.
        map.overlays.single().awaitTiles()
        return server.requests.filter { !it.startsWith("/networks") }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    @Test
    fun requestsTheVisibleTilesAroundTheUserFromTheServerAndShowsThem() {
        // With permission, the map moves to the user's fix, all at the app's default zoom (no Remote Config set here).
        val requests = tileRequests()
        // Manchester at zoom 12 is tile 2022/1325.
        assertTrue(requests.any { params(it, "x") == listOf("2022") && params(it, "y") == listOf("1325") })
        requests.forEach {
            assertEquals(listOf("12"), params(it, "zoom"))
            assertEquals(listOf("all"), params(it, "netwkID"))
            assertEquals(listOf("1.0"), params(it, "appVersion"))
            assertEquals(listOf("2G", "3G", "4G"), params(it, "netwkType[]"))
        }
        // The key is zoom/x/y, and x follows the standard Web Mercator tile formula: (−2.2426 +
        // 180) / 360 × 2^12 ≈ 2022.5, floored to 2022.
        val tile = map.overlays.single().tiles["12/2022/1325"]!!
        // Bytes 1 to 3 of a PNG file spell PNG, so this shows that the stored tile holds image
        // bytes from the server.
        assertEquals("PNG", String(tile.data, 1, 3))
    }

    @Test
    fun theFilterChangesTheTileRequestsAndThe5gBoxFollowsRemoteConfig() {
        // Waiting for four networks makes sure the dialog's radio group is filled before it opens.
        waitFor { fragment.getViewModel().networks.size == 4 }
        view(R.id.changeFilterButton).performClick()
        idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.checkBox5g)!!.visibility)
        // Clearing the log means the last request below comes from the filter change, not from the
        // first load.
        server.requests.clear()
        dialog.findViewById<android.widget.RadioGroup>(R.id.networkRadioGroup)!!.children
            .first { (it as RadioButton).text == "Beacon Telecom" }.performClick()
        dialog.findViewById<View>(R.id.checkBox4g)!!.performClick()
        idle()
        val last = tileRequests().last()
        // Picking one network sends its id instead of all, and unticking 4G removes it from the
        // network type list.
        assertEquals(listOf("2"), params(last, "netwkID"))
        assertEquals(listOf("2G", "3G"), params(last, "netwkType[]"))

        // The new defaults are read by a dialog opened afterwards, which is why the filter button
        // is clicked again.
        remoteConfig(fiveG = false)
        view(R.id.changeFilterButton).performClick()
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.checkBox5g)!!.visibility)
    }

    @Test
    fun citySearchListsMatchesNearestFirstAndPickingOneMovesTheCamera() {
        view(R.id.locationSearchButton).performClick()
        val input = view(R.id.searchTextView) as AutoCompleteTextView
        val adapter = input.adapter as SearchSuggestionAdapter
        // The filter is re-run on each poll because its results arrive from another thread, and
        // the wait ends once any match is listed.
        waitFor { adapter.filter.filter("lon"); adapter.count > 0 }
        val names = (0 until adapter.count).map { adapter.getItem(it).run { "$cityName, $countryName" } }
        // Matches are ordered by distance from the Manchester fix set in open(), so the nearer
        // London comes first, then Barcelona, then the Canadian one.
        assertEquals(listOf("London, United Kingdom", "Barcelona, Spain", "London, Canada"), names)

        // Clicks position 1 through a throwaway ListView holding the same adapter, which picks the
        // second match, Barcelona.
        input.onItemClickListener.onItemClick(ListView(fragment.requireContext()).also { it.adapter = adapter }, null, 1, 1)
        idle()
        assertEquals(41.3874, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(2.1686, map.cameraPosition.target.longitude, 1e-4)
        assertEquals(View.GONE, view(R.id.locationSearchView).visibility)
        // Picking a city keeps zoom 12, the app's default here, since no Remote Config was set.
        assertEquals(12f, map.cameraPosition.zoom)
        // The search opens again after closing, its field showing.
        view(R.id.locationSearchButton).performClick()
        idle()
        // The search view was hidden by the pick, so this checks that the button shows it again.
        assertEquals(View.VISIBLE, view(R.id.locationSearchView).visibility)
    }

    @Test
    fun denyingAndGrantingLocationShowWhatTheCodeSets() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*perms)
        // The result arrives under request code 10, and the shadow's permission state is changed
        // first so both agree.
        fragment.onRequestPermissionsResult(10, perms, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(View.VISIBLE, view(R.id.layoutNoPermissionCoverage).visibility)
        assertEquals(View.GONE, view(R.id.backgroundLocationPermissionView).visibility)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        fragment.onRequestPermissionsResult(10, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(View.GONE, view(R.id.layoutNoPermissionCoverage).visibility)
        assertEquals(View.VISIBLE, view(R.id.backgroundLocationPermissionView).visibility)
        assertTrue(map.isMyLocationEnabled)

        // Background location: the banner's image opens the sheet, "I'm in" asks, a grant thanks.
        view(R.id.locationPermissionMapImage).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.iAmInButton).performClick()
        idle()
        assertTrue(!sheet.isShowing)
        val background = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*background)
        // Code 20 carries the background grant, which hides the banner and shows the thanks
        // message in a snackbar.
        fragment.onRequestPermissionsResult(20, background, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(View.GONE, view(R.id.backgroundLocationPermissionView).visibility)
        assertEquals(fragment.getString(R.string.background_location_thanks_message),
            fragment.requireActivity().findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        val locationManager = fragment.requireContext().getSystemService(LocationManager::class.java)
        // Showing the tab checks the location setting.
        for (enabled in listOf(false, true)) {
            shadowOf(locationManager).setLocationEnabled(enabled)
            // Leaving for tab 0 and coming back to tab 2 re-runs the check, so each setting is
            // seen fresh.
            showTab(0)
            showTab(2)
            assertEquals(if (enabled) View.GONE else View.VISIBLE, view(R.id.layoutLocationDisabled).visibility)
        }
    }
}
