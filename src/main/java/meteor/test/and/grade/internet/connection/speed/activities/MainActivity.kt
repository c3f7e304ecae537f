/*
 * Hosts the app's main screen: a four-page swipeable pager (speed test, result map, coverage map,
 * history) with tabs, a navigation drawer and a floating helper view that shows tips. Child
 * fragments register through onFragmentCreated. The activity then routes events between them: a
 * finished test reloads history and map statistics and may schedule a rating prompt, a deleted
 * result loses its map marker and database row, and permission results move the map camera.
 * onResume and onPause share state with these handlers: they toggle the static isResumed flag,
 * register and unregister the connectivity receiver, attach and detach the helper view's host, and
 * notify the current tab's location listener. onCreate must run first, because later handlers
 * depend on the lateinit views and helpers it sets up.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import app.permissions.DeviceSdk
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.adapter.MainPageAdapter
import meteor.test.and.grade.internet.connection.speed.callback.MonsterHost
import meteor.test.and.grade.internet.connection.speed.callback.DialogCallbacks
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost
import meteor.test.and.grade.internet.connection.speed.callback.SpeedTestHost
import meteor.test.and.grade.internet.connection.speed.callback.ResultDeletedListener
import meteor.test.and.grade.internet.connection.speed.callback.HistoryHost
import meteor.test.and.grade.internet.connection.speed.callback.MonsterListener
import meteor.test.and.grade.internet.connection.speed.callback.NetworkStateListener
import meteor.test.and.grade.internet.connection.speed.callback.TestCompletionListener
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.coverage.ui.CoverageMapFragment
import app.location.listener.LocationStateListener
import app.screen.page.ScreenPage
import app.speed.ui.HistoryFragment
import app.speed.ui.ResultMapFragment
import app.speed.ui.SpeedTestFragment
import meteor.test.and.grade.internet.connection.speed.main.AllSetTipDialog
import app.ui.listeners.BaseActivity
import meteor.test.and.grade.internet.connection.speed.main.HistoryTipDialog
import app.ui.listeners.MainCoverageTipDialog
import app.ui.listeners.MainNavigationListener
import app.ui.listeners.MainPageChangeListener
import app.ui.listeners.MainRateDialogTask
import meteor.test.and.grade.internet.connection.speed.main.MapTipDialog
import app.ui.listeners.WelcomeTipDialog
import app.preferences.AppPreferences
import meteor.test.and.grade.internet.connection.speed.manager.MapManager
import meteor.test.and.grade.internet.connection.speed.receiver.ConnectivityReceiver
import app.speedtest.model.SpeedTestResult
import app.common.Analytics
import app.common.ColorResolver
import app.common.TimeRange
import app.common.Utils
import app.monster.AnimatedView
import app.monster.DataHelper
import app.monster.RateViewHelper

/**
 * Implements the callback interfaces that fragments, dialogs and the connectivity receiver call
 * into. Most handlers branch on currentTab and on which fragment references have been filled in by
 * onFragmentCreated.
 */
class MainActivity : BaseActivity(), MonsterHost,
    MonsterListener, TestCompletionListener, SpeedTestHost,
    FragmentHost, HistoryHost, ResultDeletedListener, DialogCallbacks, NetworkStateListener {

    companion object {

        /**
         * Process-wide flag, set true in onResume and false in onPause. monsterCheck reads it, so
         * a delayed start-dialog check does nothing once the activity has left the foreground.
         * JvmField exposes it to Java as a plain static field.
         */
        @JvmField
        var isResumed =
            false

        /**
         * Builds an intent that starts this activity as the root of a fresh task. NEW_TASK
         * together with CLEAR_TASK clears any existing task before launching, so the back stack
         * ends up holding only this activity.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            val i = Intent(
                context,
                MainActivity::class.java
            )
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            return i
        }
    }

    /**
     * Created in onCreate. onConfigurationChanged, onPostCreate and onOptionsItemSelected all
     * forward to it, so they need onCreate to have run first.
     */
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var toolbar: Toolbar
    var navigationView: NavigationView? = null
    /**
     * The floating helper view, created and attached in onCreate. Tip dialogs are handed to it
     * through pendingAction and are shown at once only when isReady is true.
     */
    @JvmField var dialogManager: AnimatedView? = null
    @JvmField var speedTestView: DataHelper? = null
    @JvmField var helper: RateViewHelper? = null
    var historyFragment: HistoryFragment? = null
    var mapFragment: ResultMapFragment? = null
    @JvmField var speedTestFragment: SpeedTestFragment? = null
    var coverageFragment: CoverageMapFragment? = null
    /**
     * Selected tab position, updated in onTabSelected. 0 is speed test, 1 map, 2 coverage and 3
     * history, matching the page order built in onCreate.
     */
    @JvmField var currentTab = 0
    /**
     * Position handled by the previous onTabSelected call. It is used to deactivate that tab's
     * location listener before the new tab's listener is activated.
     */
    var lastTab = 0
    var rootLayout: ViewGroup? = null
    /**
     * Gates the toolbar navigation button. It starts true and nothing in this class changes it.
     */
    var drawerEnabled = true
    /**
     * Posted 4000 ms after a finished test. It shows the speed-test start dialogs only if the
     * activity is still resumed and tab 0 is still selected. onTestFinished posts it only when
     * speedTestFragment is set, which the non-null assertion relies on.
     */
    var monsterCheck = Runnable {
        if (isResumed && currentTab == 0) {
            speedTestFragment!!.showStartDialogs()
        }
    }
    lateinit var pagerAdapter: MainPageAdapter
    /**
     * Atomic flag that this class neither reads nor writes.
     */
    @JvmField var running = AtomicBoolean(false)
    lateinit var drawerLayout: DrawerLayout

    /**
     * Created during activity construction on the main thread, so runnables posted to it run on
     * the UI thread.
     */
    @JvmField var handler = Handler()

    /**
     * Starts as PERMISSION_UNKNOWN. In this class it is only read when the analytics event for
     * request code 2 is chosen.
     */
    var permissionState =
        PermissionState.PERMISSION_UNKNOWN
    /**
     * Set to STARTED by onTestStarted and to FINISHED by onTestFinished. The RUNNING_* values are
     * not assigned in this class.
     */
    @JvmField var testState =
        TestState.READY
    var connectionState =
        ConnectionState.UNKNOWN
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so registration
     * spans only the foreground period.
     */
    var connectivityReceiver: ConnectivityReceiver? =
        null
    var deviceSdk: DeviceSdk? =
        null

    /**
     * Declared lateinit, which is why setPagingEnabled checks isInitialized before touching it.
     */
    lateinit var viewPager:
            CustomViewPager
    lateinit var tabLayout: TabLayout

    enum class PermissionState {
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }

    enum class ConnectionState {
        UNKNOWN, CONNECTED, DISCONNECTED
    }

    enum class TestState {
        READY, STARTED, FINISHED, RUNNING_PING, RUNNING_DOWNLOAD, RUNNING_UPLOAD
    }

    /**
     * Maps a tab position to the fragment that reacts to location state: 1 gives the map fragment
     * and 2 the coverage fragment. Positions 0 and 3, and any other value, give null, as does a
     * fragment that has not registered yet.
     */
    fun getTabFragment(index: Int): LocationStateListener? {
        return when (index) {
            1 ->
                mapFragment
            2 ->
                coverageFragment
            else -> {
                return null
            }
        }
    }

    /**
     * A null listener is ignored, so the speed test and history tabs, and fragments not yet
     * registered, are skipped silently.
     */
    fun setFragmentActive(
        locationStateListener: LocationStateListener?,
        active: Boolean) {
        locationStateListener?.let {
            if (active) {
                it.onLocationDisabled()
            } else {
                it.onLocationEnabled()
            }
        }
    }

    /**
     * A true argument unlocks the drawer so it can be swiped open; false locks it closed. Callers
     * pass the drawer preference, so an enabled preference means an unlocked drawer.
     */
    fun setDrawerLocked(enabled: Boolean) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Calls setSwipeEnabled only when the requested value differs from the current one; the
     * condition is an exclusive-or. For example, current true and requested false makes the call,
     * while true and true skips it. Before onCreate assigns viewPager, the whole method is a
     * no-op.
     */
    fun setPagingEnabled(enabled: Boolean) {
        if (::viewPager.isInitialized) {
            val swipeEnabled = viewPager.swipeEnabled
            if (swipeEnabled && !enabled || !swipeEnabled && enabled) {
                viewPager.setSwipeEnabled(enabled)
            }
        }
    }

    /**
     * The dismissal code is ignored. It re-enables the speed-test view's positive button, so
     * speedTestView must already be set.
     */
    override fun onDialogDismissed(code: Int) {
        speedTestView!!.positiveButton?.isEnabled = true
    }

    /**
     * Chooses the tip to show when the helper is tapped. The pro tip takes priority: while its
     * preference is false and pro is enabled, AllSetTipDialog is queued and the method returns.
     * Otherwise the choice depends on currentTab, and a tab whose fragment has not registered
     * shows nothing.
     */
    override fun onMonsterClicked() {
        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                "pref_monster_dialog_pro",
                false
            )
        ) {
            Analytics.INSTANCE.trackEvent(
                "main_activity",
                "clicked_monster",
                "you_are_all_set_dialog"
            )
            // When pro is not enabled, control falls through to the tab-specific tips below, even
            // though the pro tip is still unseen.
            if (AppPreferences.getInstance().isProEnabled()
            ) {
                val manager = dialogManager!!
                val dialog = AllSetTipDialog(this)
                // pendingAction is assigned before isReady is checked. If the manager is not
                // ready, the dialog is left pending on it rather than shown.
                manager.pendingAction = dialog
                if (manager.isReady) {
                    dialog.showTip()
                }
                return
            }
        }
        // The checks run in order, so the first match wins. A visible start button gives the
        // test-start dialog. A fully opaque app list (alpha exactly 1.0) gives the apps dialog.
        // Anything else, such as a partly faded list, gives the general info dialog.
        if (currentTab == 0 && speedTestFragment != null) {
            if (speedTestFragment!!.startButton.visibility
                == View.VISIBLE
            ) {
                Analytics.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    "clicked_monster",
                    "show_test_start_dialog"
                )
                speedTestFragment!!.showSpeedTestDialog()
            } else if (speedTestFragment!!.appRecyclerView.alpha == 1.0f
            ) {
                Analytics.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    "clicked_monster",
                    "show_apps_dialog"
                )
                speedTestFragment!!.showAppsMonsterDialog()
            } else {
                Analytics.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    "clicked_monster",
                    "show_general_info_dialog"
                )
                // Created lazily on first use and then reused, so later clicks show the same
                // helper instance.
                if (speedTestFragment!!.monsterDialog == null) {
                    speedTestFragment!!.monsterDialog = DataHelper(
                        speedTestFragment!!.monsterDialogHelper
                    )
                }
                speedTestFragment!!.monsterDialog!!.show(speedTestFragment!!.getString(R.string.got_it), null)
            }
        } else if (currentTab == 1) {
            if (mapFragment != null) {
                Analytics.INSTANCE.trackEvent(
                    "map_and_stats_fragment",
                    "clicked_monster",
                    "show_general_info_dialog"
                )
                val manager = dialogManager!!
                val dialog = MapTipDialog(this)
                manager.pendingAction = dialog
                if (manager.isReady) {
                    dialog.showTip()
                }
            }
        } else if (currentTab == 3) {
            if (historyFragment != null) {
                Analytics.INSTANCE.trackEvent(
                    "history_fragment",
                    "clicked_monster",
                    "show_general_info_dialog"
                )
                val manager = dialogManager!!
                val dialog = HistoryTipDialog(this)
                manager.pendingAction = dialog
                if (manager.isReady) {
                    dialog.showTip()
                }
            }
        } else if (currentTab == 2 && coverageFragment != null) {
            Analytics.INSTANCE.trackEvent(
                "coverage_fragment",
                "clicked_monster",
                "show_general_info_dialog"
            )
            val manager = dialogManager!!
            val dialog = MainCoverageTipDialog(this)
            manager.pendingAction = dialog
            if (manager.isReady) {
                dialog.showTip()
            }
        }
    }

    /**
     * The result argument is not used. History, map results and top stats are reloaded from their
     * own sources, and only fragments that have registered are refreshed.
     */
    override fun onTestFinished(result: SpeedTestResult?) {
        testState =
            TestState.FINISHED

        historyFragment?.loadHistory()
        mapFragment?.let {
            it.reloadResults()
            it.loadTopStats()
        }

        if (speedTestFragment != null) {
            // The 4000 ms delay gives the finished screen time before start dialogs reappear.
            // onTestStarted may remove this callback before it fires.
            handler.postDelayed(monsterCheck, 4000)
        }

        // Ask for a rating after at least 5 tests, 3 days after the stored test time,
        // and at most once every 7 days
        if (AppPreferences.getInstance().isRatingEnabled()
            && !AppPreferences.getInstance().getPreferences().getBoolean(
                "pref_monster_dialog_rated",
                false
            )
        ) {
            val dao =
                SpeedTestDatabase.getInstance(
                    this
                ).speedTestDao()
            // The stored test time must be non-zero and at least three days old, and the last
            // prompt must be at least seven days back. A stored test time four days old passes the
            // first check.
            if (dao.getCount() >= 5) {
                val last =
                    dao.getEarliestTime()
                val oneDayOfMillis =
                    TimeRange.DAY.lengthMillis
                val now =
                    System.currentTimeMillis()
                if (last != 0L && now - last >= 3L * oneDayOfMillis) {
                    // Time elapsed since the last recorded prompt. With no stored value the
                    // default 0 makes this equal to now, which easily exceeds seven days, so a
                    // first prompt is allowed.
                    val lastAsk =
                        now - AppPreferences.getInstance().getPreferences().getLong(
                            "pref_monster_dialog_rate_asked_time",
                            0
                        )
                    // If the last ask was 5 days ago, 5 days is less than 7 and nothing is posted.
                    // At 8 days, MainRateDialogTask runs after 500 ms.
                    if (lastAsk == 0L || lastAsk >= 7L * oneDayOfMillis) {
                        handler.postDelayed(
                            MainRateDialogTask(
                                this
                            ), 500
                        )
                    }
                }
            }
        }
    }

    /**
     * Hides the helper and stores it as disabled in the preferences. Tab and test handlers can
     * still call into the manager afterwards.
     */
    override fun onMonsterClosed() {
        Analytics.INSTANCE.trackEvent(
            "monster_visibility",
            "turned_monster_off",
            "using_the_x"
        )
        dialogManager!!.hide()
        AppPreferences.getInstance().setMonsterEnabled(false)
    }

    /**
     * Request 3000 re-reads the swipe and drawer preferences and applies them. Request 4000 with
     * result code 1 reloads history and map data. The map reload happens only inside the history
     * block and requires mapFragment to be registered.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 3000) {
            setPagingEnabled(AppPreferences.getInstance().isSwipeEnabled())
            setDrawerLocked(AppPreferences.getInstance().isDrawerEnabled())
        } else if (requestCode == 4000 && resultCode == 1) {
            historyFragment?.let {
                it.loadHistory()
                mapFragment!!.reloadResults()
                mapFragment!!.loadTopStats()
            }
        }
    }

    /**
     * While the drawer's navigation view is showing, back closes the drawer instead of leaving the
     * activity.
     */
    override fun onBackPressed() {
        if (navigationView!!.isShown) {
            drawerLayout.closeDrawers()
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so views are inflated
        // with it.
        Utils.applyTheme(this)
        super.onCreate(bundle)

        setContentView(R.layout.activity_main)

        rootLayout =
            findViewById(R.id.activity_main)

        ColorResolver.INSTANCE.init(this)

        // The order of these pages fixes the tab positions 0 to 3 that currentTab, getTabFragment
        // and onMonsterClicked rely on.
        val items = ArrayList<ScreenPage>()

        items.add(
            ScreenPage(
                getString(R.string.speedtest),
                SpeedTestFragment(),
                0
            )
        )

        items.add(
            ScreenPage(
                getString(R.string.map),
                ResultMapFragment(),
                1
            )
        )

        items.add(
            ScreenPage(
                getString(R.string.coverage),
                CoverageMapFragment(),
                2
            )
        )

        items.add(
            ScreenPage(
                getString(R.string.history),
                HistoryFragment(),
                3
            )
        )

        pagerAdapter =
            MainPageAdapter(
                supportFragmentManager,
                items
            )
        toolbar =
            findViewById(R.id.mainActivityToolbar)
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(
            toolbar
        )

        viewPager =
            findViewById(R.id.viewPager)
        viewPager.setAdapter(pagerAdapter)
        // A limit of size minus 1, which is 3 here, keeps all four pages retained instead of
        // destroying pages far from the current one.
        viewPager.setOffscreenPageLimit(
            items.size - 1
        )
        viewPager.addOnPageChangeListener(
            MainPageChangeListener(
                this,
                this
            )
        )

        // The pager opens on page 0, so the first screen view is reported as the speed test.
        Analytics.INSTANCE.reportScreenView(
            this,
            "speedtest_fragment"
        )

        tabLayout =
            findViewById(R.id.tabs)

        // Builds the tabs from the pager's adapter and keeps tab selection and page swipes in
        // sync.
        tabLayout.setupWithViewPager(viewPager)

        drawerLayout =
            findViewById(R.id.drawerLayout)
        navigationView =
            findViewById(R.id.navigationView)
        // Passing null disables tinting, so menu icons keep their own colours.
        navigationView!!.setItemIconTintList(null)

        navigationView!!.setNavigationItemSelectedListener(
            MainNavigationListener(
                this
            )
        )

        // Subclassed to add behaviour on drawer events. When the helper exists it is refreshed on
        // every drawer state change unless the speed-test view is in mode 0, which requires
        // speedTestView to be set.
        drawerToggle = object : ActionBarDrawerToggle(
            this@MainActivity,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        ) {

            override fun onDrawerStateChanged(newState: Int) {
                dialogManager?.let {

                    val isOnSpeedTest = speedTestView!!.mode == 0

                    if(!isOnSpeedTest) {
                        it.refresh()
                    }

                }
            }

            // Reapplies the preference lock after closing, undoing the unlock made when the
            // toolbar button opened the drawer.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                setDrawerLocked(
                    AppPreferences.getInstance().isDrawerEnabled()
                )
            }
        }

        drawerLayout.addDrawerListener(drawerToggle)
        setDrawerLocked(
            AppPreferences.getInstance().isDrawerEnabled()
        )
        // The built-in indicator is turned off so the custom menu icon is shown and taps go to the
        // click listener below.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp)
        // Opening from the button unlocks the drawer so it can be dragged closed even when the
        // preference keeps it locked.
        drawerToggle.toolbarNavigationClickListener = View.OnClickListener {
            if (drawerEnabled) {
                drawerLayout.openDrawer(Gravity.START)
                drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
                )
            }
        }

        // Created after setContentView so attachTo receives the inflated root layout.
        dialogManager = AnimatedView()
        dialogManager!!.attachTo(rootLayout)

        tabLayout
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // On each selection the helper is reset, currentTab updated, the previous tab's
                // location listener deactivated and the new one activated. The helper is then
                // nudged if the page's tip preference is still false, and nudged again if the pro
                // tip is unseen and pro is enabled.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    dialogManager!!.reset()
                    currentTab = tab.position
                    // The position is read from the page entry rather than used directly as the
                    // tab index. Everything below, including lastTab, uses this value.
                    val position =
                        items[currentTab]
                            .currentPosition
                    setFragmentActive(
                        getTabFragment(
                            lastTab
                        ), false
                    )
                    setFragmentActive(
                        getTabFragment(
                            position
                        ), true
                    )
                    if (position == 0) {
                        speedTestFragment?.showStartDialogs()
                    } else if (position == 1) {
                        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                                "pref_monster_dialog_dashboard",
                                false
                            )
                        ) {
                            dialogManager!!.attractAttention()
                        }
                    } else if (position == 2) {
                        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                                "pref_monster_dialog_coverage",
                                false
                            )
                        ) {
                            dialogManager!!.attractAttention()
                        }
                    } else if (position == 3 && !AppPreferences.getInstance().getPreferences().getBoolean(
                            "pref_monster_dialog_history",
                            false
                        )
                    ) {
                        dialogManager!!.attractAttention()
                    }
                    lastTab = position
                    if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false)) {
                        if (AppPreferences.getInstance().isProEnabled()) {
                            dialogManager!!.attractAttention()
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

        // Only created here; onResume registers it.
        connectivityReceiver =
            ConnectivityReceiver(this)
        deviceSdk = DeviceSdk()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The drawer toggle consumes the home button first; other items go to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        // Cleared first, so a monsterCheck that fires while paused does nothing.
        MainActivity.isResumed = false
        connectivityReceiver?.let {
            unregisterReceiver(it)
        }

        // Detaching the host and dropping the queued tip stops the helper from acting on a paused
        // activity. onResume reattaches and queues a new tip.
        dialogManager?.let {
            it.host = null
            it.pendingAction = null
        }

        // Cleared on pause. In this class only onFragmentCreated sets it again.
        historyFragment?.viewModel = null
        setFragmentActive(
            getTabFragment(currentTab),
            false
        )

        super.onPause()
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        // Syncs the toggle's indicator with the drawer's open or closed state once state has been
        // restored.
        drawerToggle.syncState()
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        // Request 1 is for location. An empty permissions array means the request was interrupted,
        // so the map camera is moved to the default location at zoom 12 and nothing is reported.
        if (requestCode == 1) {
            // No results: move the map back to the default location
            if (permissions.isEmpty()) {
                mapFragment?.let {
                    it.mapManager.map?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            MapManager.defaultLocation,
                            12.0f
                        )
                    )
                }
                return
            }

            var locationState =
                PermissionState.PERMISSION_UNKNOWN

            // Every returned permission is scanned, but only ACCESS_FINE_LOCATION entries, matched
            // ignoring case, change locationState. If that entry is absent, the state stays
            // UNKNOWN.
            for (i in permissions.indices) {
                val permission = permissions[i]
                val result = grantResults[i]
                if (!permission.equals(
                        "android.permission.ACCESS_FINE_LOCATION",
                        ignoreCase = true
                    )
                ) {
                } else if (result == PackageManager.PERMISSION_GRANTED) {
                    locationState =
                        PermissionState.PERMISSION_GRANTED
                    mapFragment?.let {
                        it.reloadResults()
                        it.loadTopStats()
                    }
                } else {
                    // On denial the camera returns to the default location and a short snackbar
                    // asks for the permission, shown only if rootLayout exists.
                    locationState =
                        PermissionState.PERMISSION_DENIED
                    mapFragment?.let {
                        it.mapManager.map?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(MapManager.defaultLocation, 12.0f)
                        )
                    }
                    rootLayout?.let {
                        Snackbar.make(
                            it,
                            it.resources.getText(
                                R.string.please_grant_location_permission
                            ),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            // Only GRANTED reports as granted; both UNKNOWN and DENIED are reported as denied.
            Analytics.INSTANCE.trackEvent(
                "welcome_activity",
                if (locationState == PermissionState.PERMISSION_GRANTED)
                    "location_permission_granted" else "location_permission_denied"
            )

        } else if (requestCode == 2) {
            // The event is chosen from the permissionState field rather than from grantResults.
            Analytics.INSTANCE.trackEvent(
                "welcome_activity",
                if(permissionState == PermissionState.PERMISSION_GRANTED)
                    "write_external_storage_permission_granted" else "write_external_storage_permission_denied")
        }
    }

    /**
     * On every resume the helper is shown or hidden according to shouldShow, reattached to this
     * activity and given a new welcome tip, shown at once only if it is ready.
     */
    override fun onResume() {
        super.onResume()

        MainActivity.isResumed = true

        dialogManager!!.let {
            if (it.shouldShow()) {
                it.show()
            } else {
                it.hide()
            }

            it.host = this
            val dialog = WelcomeTipDialog(this)
            it.pendingAction = dialog
            if (it.isReady) {
                dialog.showTip()
            }
        }


        // Registered for connectivity-change broadcasts; the matching unregister is in onPause.
        connectivityReceiver?.let {
            val filter =
                IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(it, filter)
        }

        // Mirrors onPause: the current tab's location listener is reactivated.
        setFragmentActive(
            getTabFragment(currentTab),
            true
        )
    }

    override fun onConnectivityChange(connectivityChange: Boolean) {
        // The state is assigned on the first report, while still UNKNOWN, and on real transitions;
        // repeated reports are ignored. For example, CONNECTED followed by true changes nothing,
        // while CONNECTED followed by false becomes DISCONNECTED.
        if (connectionState == ConnectionState.UNKNOWN || connectivityChange && connectionState == ConnectionState.DISCONNECTED || !connectivityChange && connectionState == ConnectionState.CONNECTED) {
            connectionState =
                if (connectivityChange) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        }
    }

    /**
     * The map marker is looked up by resultId, removed from the map and dropped from the marker
     * table. A null result or missing marker skips this, but stats and results are still reloaded.
     */
    override fun onResultDeleted(result: SpeedTestResult?) {
        mapFragment?.let {
            val mapManager = it.mapManager
            if (result != null) {
                val marker = mapManager.markers[result.resultId]
                if (marker != null) {
                    marker.remove()
                    mapManager.markers.remove(result.resultId)
                }
            }
            it.loadTopStats()
            it.reloadResults()
        }

        // The database row is deleted only when the history fragment has registered. Deletion runs
        // before loadHistory, so the reloaded list no longer contains the result.
        historyFragment?.let {
            val defaultDao =
                SpeedTestDatabase.getInstance(
                    it.requireContext()
                ).speedTestDao()
            defaultDao.delete(result)
            historyFragment?.loadHistory()
        }
    }

    override fun onTestStarted() {
        testState = TestState.STARTED
        // A pending monsterCheck from an earlier test is cancelled only while the apps tip
        // preference is false. Once that preference is true, the delayed check can still fire
        // during a test.
        if (!AppPreferences.getInstance().getPreferences().getBoolean(
                "pref_monster_dialog_apps",
                false
            )
        ) {
            handler.removeCallbacks(
                monsterCheck
            )
        }
    }

    /**
     * Keeps the first registered instance of each fragment type and ignores later ones. The stored
     * history fragment gets this activity as viewModel on every call, which also restores it after
     * onPause cleared it.
     */
    override fun onFragmentCreated(fragment: Fragment?) {
        if (fragment is HistoryFragment) {
            if (historyFragment == null) {
                historyFragment = fragment
            }
            historyFragment!!.viewModel = this
        } else if (fragment is ResultMapFragment) {
            if (mapFragment == null) {
                mapFragment = fragment
            }
        } else if (fragment is SpeedTestFragment) {
            if (speedTestFragment == null) {
                speedTestFragment = fragment
            }
        } else if (fragment is CoverageMapFragment) {
            if (coverageFragment == null) {
                coverageFragment = fragment
            }
        }
    }
}
