/*
 * Shows saved speed-test results on a Google map, with an All/Best/Worst filter row, a strip of
 * summary counts, and panels that lead the user to grant location permission and switch location
 * on. Lifecycle drives the flow: onCreate builds the location-settings LiveData, the shake
 * animation and the MapManager; onViewCreated binds the views, starts the stats query, registers
 * with the LocationController and requests the map; onMapReady attaches the map, centers it and
 * loads results. Every results load first clears the markers, then hands a background task to a
 * listener that draws. Permission outcomes arrive through EasyPermissions, and onResume and
 * onPause pair one settings observer per resume.
 */
package app.speed.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.common.TimeRange
import app.common.Utils
import app.preferences.AppPreferences
import meteor.test.and.grade.internet.connection.speed.manager.MapManager
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost
import app.location.LocationController
import app.location.LocationListener
import app.location.listener.LocationStateListener
import app.location.settings.LocationSettings
import app.network.monitor.LocationSettingsLiveData
import app.permissions.RuntimePermissions
import app.util.ErrorLogger
import app.speedtest.model.ResultLabelView
import app.speedtest.model.SpeedTestResult
import app.speedtest.model.performance.AppConfig
import app.network.ui.SpeedResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import java.util.Locale
import org.koin.java.KoinJavaComponent
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper

/**
 * Contains map and toggle group for Result filters
 */
class ResultMapFragment : Fragment(), OnMapReadyCallback, LocationListener, LocationStateListener, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onViewCreated from the child fragment manager; stays null when the layout has no map
     * fragment with that id.
     */
    var mapFragment: SupportMapFragment? = null
    /**
     * Created once in onCreate, so it and its attached map outlive a view recreation, which
     * onViewCreated relies on to skip a second getMapAsync.
     */
    lateinit var mapManager: MapManager

    // UI
    var rootView             : View? = null

    lateinit var repository         :     SpeedTestRepository
    lateinit var noPermissionLayout :                    View
    lateinit var gpsDisabledLayout  :                    View
    lateinit var cellPercentText    :                TextView
    lateinit var wifiPercentText    :                TextView
    lateinit var testsCountText     :                TextView
    lateinit var placesCountText    :                TextView
    lateinit var allResultsText     :                TextView
    lateinit var bestResultText     :                TextView
    lateinit var worstResultText    :                TextView
    lateinit var locationFab        : FloatingActionButton

    /**
     * Read from preferences once, when the fragment is constructed; onViewCreated compares it with
     * each label's style to pick the highlighted button.
     */
    @JvmField var selectedFilter = AppPreferences.getInstance().filterType

    // Location-related fields
    lateinit var locationLiveData   :                       LiveData<LocationSettings>
    lateinit var locationPresenter  :                              LocationController
    /**
     * Starts true and is cleared once a location permission request is denied, so
     * onLocationDisabled stops reopening the request.
     */
    var shouldRequestPermission                                                     =  true
    lateinit var permissionChecker  :                               RuntimePermissions   // System permission
    lateinit var shakeAnimation     :                                       Animation

    // A Handler allows you to send and process Message and Runnable objects
    // associated with a thread's MessageQueue. Each Handler instance is
    // associated with a single thread and that thread's message queue.
    // When you create a new Handler, it is bound to the thread / message
    // queue of the thread that is creating it
    @JvmField val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed only between onResume and onPause, always against the view lifecycle owner.
        locationLiveData =  LocationSettingsLiveData(requireContext())
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
        mapManager = MapManager(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be fetched before loadTopStats below, whose IO block reads its DAO.
        repository = KoinJavaComponent.get(SpeedTestRepository::class.java)

        val fragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment = fragment

        // Requests the map only when none is attached; after a view recreation MapManager still
        // holds the earlier map, and onMapReady would otherwise repeat its setup.
        if(mapManager.map == null && fragment != null)
            fragment.getMapAsync(this)

        allResultsText  = requireView().findViewById(R.id.tvAllResults)
        bestResultText  = requireView().findViewById(R.id.tvBestResult)
        worstResultText = requireView().findViewById(R.id.tvWorstResult)

        cellPercentText = requireView().findViewById(R.id.tvTopStatsPercentCellValue)
        wifiPercentText = requireView().findViewById(R.id.tvTopStatsPercentWifiValue)
        testsCountText  = requireView().findViewById(R.id.tvTopStatsTestsValue)
        placesCountText = requireView().findViewById(R.id.tvTopStatsPlacesValue)

        // The stat text views must already be bound, because the query result is written into
        // them.
        loadTopStats()

        permissionChecker = KoinJavaComponent.get(RuntimePermissions::class.java)
        locationPresenter = KoinJavaComponent.get(LocationController::class.java)

        // From here on this fragment receives onLocationChanged and onLocationDisabled callbacks
        // from the controller.
        locationPresenter.addListener(this)

        // Create view for each button and inject it with data
        val filterLabelViewList = ArrayList<ResultLabelView>(3)
        filterLabelViewList.add(ResultLabelView(allResultsText, AppPreferences.FilterType.ALL))
        filterLabelViewList.add(ResultLabelView(bestResultText, AppPreferences.FilterType.BEST))
        filterLabelViewList.add(ResultLabelView(worstResultText, AppPreferences.FilterType.WORST))

        // Each click listener gets the whole list plus its own index; the label whose style equals
        // selectedFilter is highlighted, and its results are loaded once here.
        for ((position, labelView) in filterLabelViewList.withIndex()) {
            labelView.view.isClickable = true
            labelView.view.setOnClickListener(FilterClickListener(this, filterLabelViewList, position))
            if (selectedFilter == labelView.style) selectFilterButton(labelView)
        }

        noPermissionLayout = requireView().findViewById(R.id.layoutNoPermission)
        noPermissionLayout.findViewById<TextView>(R.id.messageNoPermission)
                .text = resources.getText(R.string.message_no_permission)
        noPermissionLayout.findViewById<View>(R.id.btSettingsPermissionMapFragment)
                .setOnClickListener(SettingsButtonClickListener(this))

        gpsDisabledLayout = requireView().findViewById(R.id.layoutGpsSwitchedOn)
        gpsDisabledLayout.findViewById<TextView>(R.id.locationDisabledTextView)
                .text = resources.getText(R.string.map_no_gps_message)

        locationFab = requireView().findViewById<FloatingActionButton>(R.id.fabLocation)
        // Re-runs the permission and GPS checks, and requests a fix when both are in place.
        locationFab.setOnClickListener {
            ensureLocationEnabled()
        }

        (activity as FragmentHost).onFragmentCreated(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view itself; onViewCreated
        // later reaches the same view through requireView.
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        return rootView
    }

    override fun onDestroyView() {
        // Stops location updates and wipes the markers before the view goes away.
        locationPresenter.stopLocationUpdates()
        clearMapOverlays()
        super.onDestroyView()
    }

    override fun onPause() {
        // Pairs with observe in onResume; without this removal each resume would stack another
        // observer on the same owner, and the panel logic would run once per observer.
        locationLiveData.removeObservers(viewLifecycleOwner)
        super.onPause()
    }

    /**
     * Loads markers for the selectedFilter field, whichever label is passed in.
     */
    fun selectFilterButton(labelView: ResultLabelView) {
        labelView.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
        labelView.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
        loadResultsFor(selectedFilter)
    }

    override fun onLocationChanged(location: Location?) {
        if (location == null) return
        val latLng = LatLng(location.latitude, location.longitude)
        val map = mapManager.map
        if (map != null) {
            // The camera moves only when the current zoom is at least 12. At zoom 15 it snaps to
            // the fix at 12. At zoom 9 the wider view is left alone.
            val zoom: Float = map.cameraPosition.zoom
            // Focus the camera on the reported location
            if (!(12.0f > zoom)) map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f))
        }
    }

    /**
     * Uses the filter stored in preferences, which can differ from the selectedFilter field read
     * at construction.
     */
    fun reloadResults() = loadResultsFor(AppPreferences.getInstance().filterType)

    /**
     * Empties MapManager's marker list along with the map so the two stay in step; both are
     * null-checked, so it also works before a map is attached.
     */
    fun clearMapOverlays() {
        mapManager.markers?.clear()
        val map = mapManager.map
        if (map != null) {
            map.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the no-permission panel when permission was granted while the fragment was paused;
        // nothing here shows it again.
        if (permissionChecker.hasLocationPermission()) noPermissionLayout.visibility = View.GONE

        locationLiveData.observe(
                this@ResultMapFragment.viewLifecycleOwner,
                Observer { locationSettings ->
                    // Ask for GPS only when the permission is granted but location is off
                    if (permissionChecker.hasLocationPermission() && !locationSettings.locationEnabled) {
                        showWithShake(gpsDisabledLayout)
                        locationFab.visibility = View.GONE
                    } else {
                        gpsDisabledLayout.visibility = View.GONE
                        locationFab.visibility = View.VISIBLE
                    }
                }
        )
    }

    /**
     * The first call only reveals a hidden panel; later calls on an already visible panel shake it
     * to draw attention.
     */
    fun showWithShake(view: View) {
        if (view.visibility == View.VISIBLE) view.startAnimation(shakeAnimation)
        else view.visibility = View.VISIBLE
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Ignores other requests; 2402 is the code that ensureLocationEnabled uses.
        if (requestCode != 2402) return
        // Clearing the flag stops onLocationDisabled from reopening the dialog. The check after it
        // covers a callback that lists only part of the two permissions as denied.
        shouldRequestPermission = false
        // Check if we've already got te permission
        if (!permissionChecker.hasLocationPermission()) {
            showWithShake(noPermissionLayout)
            locationFab.visibility = View.GONE
        } else {
            noPermissionLayout.visibility = View.GONE
            locationFab.visibility = View.VISIBLE
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // EasyPermissions can report a grant for just one of the two permissions, so
        // ensureLocationEnabled rechecks hasLocationPermission before relying on it.
        if (requestCode == 2402) ensureLocationEnabled()
    }

    override fun onError(message: String?) {
    }

    override fun onLocationDisabled() {
        // Once a denial has cleared shouldRequestPermission, a disabled-location report no longer
        // triggers the permission dialog.
        if (shouldRequestPermission) ensureLocationEnabled()
    }

    override fun onLocationEnabled() {}

    /**
     * Request permission through runtime if needed
     * Notify user if location service is turned off
     */
    fun ensureLocationEnabled() {

        // Check if we've already got te permission
        if (permissionChecker.hasLocationPermission()) {

            // Check if GPS is turned on
            noPermissionLayout.visibility = View.GONE
            // With permission and GPS on, a fix is requested and arrives through
            // onLocationChanged; with GPS off, the GPS panel is shown, or shaken if it is already
            // visible.
            if (Utils.isGpsEnabled(requireContext()))
                locationPresenter.requestLocation()
            else
                showWithShake(gpsDisabledLayout)

        } else {
            // Ask for both location permissions with request code 2402
            val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            // helper.context supplies the strings for the rationale dialog that EasyPermissions
            // shows when it has to explain the request.
            val helper = PermissionHelper.newInstance(this)
            val rationale = helper.context.getString(R.string.missing_location_permissions_rationale_label)
                    ?: helper.context.getString(R.string.rationale_ask)
            val positive = helper.context.getString(android.R.string.ok)
            val negative = helper.context.getString(android.R.string.cancel)
            // The outcome returns through onRequestPermissionsResult into onPermissionsGranted or
            // onPermissionsDenied, carrying the same code.
            EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 2402, *perms)
                    .setRationale(rationale).setPositiveButtonText(positive).setNegativeButtonText(negative)
                    .setTheme(R.style.AlertDialogCustom).build())
        }
    }

    /**
     * setMyLocationEnabled is guarded by the runtime check below, which the lint rule cannot see.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {

        val uiSettings = googleMap.uiSettings
        // The built-in my-location button and the toolbar are off; the location FAB takes the
        // button's role.
        uiSettings.setMyLocationButtonEnabled(false)
        uiSettings.setMapToolbarEnabled(false)

        if (permissionChecker.hasLocationPermission()) {
            // Enabling the my-location layer without permission throws a SecurityException, hence
            // the guard.
            googleMap.setMyLocationEnabled(true)
        }

        // Must come before applyStyle and before the mapManager.map read below, which both need
        // the attached map.
        mapManager.attachMap(googleMap)

        val style = MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style)
        mapManager.applyStyle(style)
        val map = mapManager.map
        if (map != null) {
            // Starts at MapManager.defaultLocation at zoom 12. Because the zoom is then exactly
            // 12, the first fix passes the zoom test in onLocationChanged and recenters the map.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(MapManager.defaultLocation, 12.0f)
            map.moveCamera(cameraUpdate)
        }

        // Markers load once the map exists, so a filter chosen earlier gets redrawn here.
        reloadResults()

        locationPresenter.requestLocation()
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the raw result to EasyPermissions, which dispatches to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun showResultOnMap(result: SpeedTestResult?, zoom: Float) {

        // Don't show results without a grade
        result?.let {
            // The config must be loaded before overallRequirements is read. Because let is inline,
            // a null grade returns from the whole method and nothing is drawn; a null result is
            // skipped as well.
            val configLoader = Application.getTestRepository()
            configLoader.ensureLoaded()
            AppConfig.findGrade(configLoader.overallRequirements, it) ?: return
            mapManager.showResult(result, zoom);
        }
    }

    /**
     * Clearing comes first, so switching filters never mixes old and new markers; drawing happens
     * later, in the listener.
     */
    fun loadResultsFor(filter: AppPreferences.FilterType) {
        val dao = SpeedTestDatabase.getInstance(activity).speedTestDao()

        clearMapOverlays()
        when (filter) {
            AppPreferences.FilterType.ALL -> {
                // ALL asks for rows since now minus TimeRange.ALL_TIME.lengthMillis and delivers
                // the list to ResultListUpdater.
                SpeedTestRepository.ListResultTask(dao, ResultListUpdater(this@ResultMapFragment),
                        System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            AppPreferences.FilterType.BEST -> {
                // BEST and WORST fetch a single row; the repository turns an empty table's
                // all-zero row into null before the listener sees it.
                SpeedTestRepository.SingleResultTask(dao, BestResultListener(this@ResultMapFragment), SpeedTestRepository.ResultSortMode.BEST)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            AppPreferences.FilterType.WORST -> {
                SpeedTestRepository.SingleResultTask(dao, WorstResultListener(this@ResultMapFragment), SpeedTestRepository.ResultSortMode.WORST)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            else -> {}
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }

    fun loadTopStats() {
        // resumeWith runs on the thread that finishes the IO block, so the text updates are posted
        // to the UI thread, and they are skipped once the fragment has no activity.
        val completion = object : Continuation<SpeedResult> {
            override fun resumeWith(result: Result<SpeedResult>) {
                // This is null only if the coroutine itself failed; DAO errors are caught below
                // and yield a default SpeedResult instead.
                result.getOrNull()?.let { speedResultAsync ->
                    activity?.runOnUiThread {
                        speedResultAsync.apply {
                            // Locale.US keeps the counts in ASCII digits whatever the device
                            // locale.
                            testsCountText.text     = String.format(Locale.US, "%d", testsCount   )
                            placesCountText.text    = String.format(Locale.US, "%d", placesCount  )
                            // For example, a cellRatio of 0.333 rounds to 33%.
                            cellPercentText.text    = "${Math.round(cellRatio * 100.0f)}%"
                            // Wi-Fi is taken as the remainder of cellular, so 0.25 shows as 25%
                            // and 75%; with no tests both read 0%.
                            wifiPercentText.text    = "${if (testsCount > 0L) Math.round((1.0f - cellRatio) * 100.0f) else 0}%"
                        }
                    }
                }
            }

            // With no dispatcher in this context, the resumption is not moved off the thread that
            // completes withContext.
            override val context: CoroutineContext = EmptyCoroutineContext
        }
        suspend {
            // The DAO queries run off the main thread; on any exception it is logged and the
            // default SpeedResult from the first line is returned.
            withContext(Dispatchers.IO) {
                var speedResultAsync = SpeedResult()
                try {
                    val testsCountAsync = repository.speedTestDao.getCount()
                    val placesCountAsync = repository.speedTestDao.countDistinctLocations()
                    val cellCountAsync = repository.speedTestDao.countUnknownConnectionType().toFloat()
                    // The ratio is the countUnknownConnectionType count over all tests, so 3 of 12
                    // gives 0.25; with zero tests it is 0 rather than a division by zero.
                    val cellRatioAsync = if (testsCountAsync > 0L) cellCountAsync / testsCountAsync else 0.0f
                    speedResultAsync = SpeedResult(testsCountAsync, placesCountAsync, cellRatioAsync)
                } catch (exception: Exception) {
                    ErrorLogger.logError("SpeedtestResultPuller", exception)
                }
                speedResultAsync
            }
        }.startCoroutine(completion)
    }
}
