/*
 * Drives the main activity's speed test tab end to end under Robolectric, with a local speed
 * server started for each test and the SDK's service bound by hand. Taps go through the real
 * views. idle() delivers any service commands and keeps the main looper's clock moving along with
 * real time. run() repeats it until the tab reports JUST_COMPLETED and a new row is saved. The
 * tests also cover a refused start, the app chooser, the data usage warning with its two buttons,
 * and the permission tip.
 */
package app.speed.ui

import app.core.AppRuntime
import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.monster.DataHelper
import app.preferences.AppPreferences
import app.speedtest.SpeedTester
import app.speedtest.model.SpeedTestResult
import app.speedtest.TestState
import app.speedtest.model.LabelCount
import com.raltatia.sdk.data.task.TaskSdkService
import java.io.File
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import speedserver.SpeedServer

/** The speed test tab from the main screen, run against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpeedTestTabTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SpeedServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var tab: SpeedTestFragment
    /**
     * This is a getter, so each use reads the DAO of whatever database the singleton holds at that
     * moment.
     */
    private val dao get() = SpeedTestDatabase.getInstance(app).speedTestDao()

    @Before
    fun setUp() {
        server = SpeedServer.startForApp()
        // Robolectric creates no bound services, so the binder from a manually created service is
        // registered for bindService to return.
        val binder = Robolectric.buildService(TaskSdkService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), binder)
        // The user declined data collection: the app's start still enables the SDK for the manual test.
        SpeedTestDatabase.instance = null
        // Seeds one app entry into the new database before the activity reads it.
        SpeedTestDatabase.getInstance(app).appUsageDao().insert(LabelCount("Youtube", 1))
        // The location and phone-state permissions are granted up front. The permission test
        // denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // setup() takes the activity through create, start and resume. visible() attaches its
        // window, so views are laid out and can be clicked and drawn.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        activity = controller.get()
        tab = activity.speedTestFragment!!
        // Three seconds of idling let the start-up work and any delayed UI settle before a test
        // taps anything.
        idle(3000)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clearing speedtest.server keeps this test's value out of the next test.
        System.clearProperty("speedtest.server")
    }

    /** Robolectric's clock, which the transfers time themselves by, moves only when told: keep it with real time. */
    private fun idle(ms: Long, sleep: Long = ms / 20) {
        // Robolectric starts no services: hand the commands sent (SCHEDULE_TASKS) to the SDK's service.
        generateSequence { shadowOf(app).nextStartedService }.forEach {
            // Each collected intent gets its own newly created service, which handles that command
            // in the order the intents were sent.
            Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1)
        }
        // The real sleep gives background threads time to progress, then the looper's clock
        // advances by ms. By default the sleep is a twentieth of ms, so idle(3000) sleeps 150 ms.
        Thread.sleep(sleep)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Taps [button] and follows the run to its saved result; gives the titles the screen showed on the way. */
    private fun run(button: View): List<CharSequence?> {
        // The count before the tap is the baseline. JUST_COMPLETED alone could be left over from
        // an earlier run, so the loop also waits for the count to grow.
        val saved = dao.getCount()
        val titles = mutableListOf<CharSequence?>()
        button.performClick()
        // A 60-second cap in real time ends the loop even if the run never finishes. The
        // assertions that follow then fail.
        val end = System.currentTimeMillis() + 60_000
        while ((tab.testPhase != TestState.JUST_COMPLETED || dao.getCount() == saved) && System.currentTimeMillis() < end) {
            // idle(50, 50) sleeps as long as it advances the looper, which keeps Robolectric's
            // clock in step with wall time.
            idle(50, 50)
            // A title is recorded only when it differs from the last one, so the list holds the
            // distinct action bar titles in the order they appeared.
            activity.supportActionBar!!.title.let { if (titles.lastOrNull() != it) titles.add(it) }
        }
        // After completion, three more seconds let the result card and the lists update before the
        // assertions.
        idle(3000)
        return titles
    }

    @Test
    fun aTapOnStartWalksTheGaugesToAGradedSavedResultAndASecondRunWorks() {
        // No consent was given in setUp, and the run below must still produce a saved result.
        assertFalse(AppRuntime.consentRepository().hasConsent())
        val titles = run(tab.startButton).map { it.toString() }
        // titles.toString() is the failure message, so a miss prints every title that was seen.
        assertTrue(titles.toString(), titles.containsAll(listOf(R.string.testing_ping, R.string.testing_download, R.string.speed_test_results).map { app.getString(it) }))
        for (gauge in listOf(tab.pingCircle, tab.downloadCircle, tab.uploadCircle)) assertEquals(titles.toString(), 1f, gauge.alpha)
        assertEquals(1, dao.getCount())
        val saved = dao.getAllResults()[0]
        assertTrue(saved.downloadSpeed > 0 && saved.uploadSpeed > 0)
        assertTrue(tab.downloadCircle.value > 0 && tab.uploadCircle.value > 0)
        // Row 0 of the app list must exist after a graded result, and it must show its performance
        // badge.
        val row = tab.appRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<CircularTextView>(R.id.ctvPerformance).visibility)
        // The history tab's adapter also holds one item, so the saved result reaches the history
        // list.
        assertEquals(1, activity.historyFragment!!.adapter!!.itemCount)
        // Writes the drawn window to target/speedtest-result.png. The NATIVE graphics mode lets
        // the draw produce real pixels.
        screenshot()

        // A second run from the result card adds a second row. Closing the card then brings back
        // the start button after 1.1 s of idling.
        run(tab.startAgainButton)
        assertEquals(2, dao.getCount())
        tab.closeCardButton.performClick()
        idle(1100)
        assertEquals(View.VISIBLE, tab.startButton.visibility)
    }

    @Test
    fun aRefusedStartShowsTheErrorAndRunsNothingAfterItNorOnceTheScreenIsLeft() {
        // lazyOf swaps in an engine whose start() returns false, so the refused path runs without
        // the server being used.
        tab.engine = lazyOf(object : SpeedTester {
            override fun setListener(listener: SpeedTester.Listener?) {}
            override fun initialize(context: Context?) {}
            override fun start() = false
            override fun shutdown(context: Context?) {}
        })
        tab.startButton.performClick()
        idle(2000)
        // The refusal shows the error snackbar, and the title stays the app name.
        assertEquals(app.getString(R.string.speed_test_error_message), activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertEquals(View.VISIBLE, tab.startButton.visibility)
        // A second tap sets off another start. The activity is destroyed right after it.
        tab.startButton.performClick()
        controller.pause().stop().destroy() // left before the delayed start: nothing of it runs
        // Idling past the delay runs any leftover callbacks, and the test passes only if none of
        // them throws.
        idle(2000)
    }

    @Test
    fun addAppsOpensTheChooserWhoseAnswerUpdatesTheListOrRunsATest() {
        // The connection type label is already filled in once setUp's idling ends.
        assertTrue(tab.connectionTypeText.text.isNotEmpty())
        // Answer codes 1 and 2 are fed back in turn as the chooser's result. After both, the
        // refresh layout is shown and the start button is hidden.
        for (answer in listOf(1, 2)) {
            tab.addMoreButton.performClick()
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(AppChooserActivity::class.java.name, chooser.intent.component!!.className)
            // receiveResult matches the started intent and calls back with the answer code and no
            // data.
            shadowOf(activity).receiveResult(chooser.intent, answer, null)
        }
        assertEquals(View.VISIBLE, tab.refreshLayout.visibility)
        assertEquals(View.GONE, tab.startButton.visibility)
    }

    /** Five tests in the last hour on the mobile network: a tap on start warns about data usage first. */
    private fun warn(): DataHelper {
        // Five rows stamped with the current time make up the recent tests that trigger the
        // warning. Every other field keeps its default.
        repeat(5) { dao.insert(SpeedTestResult().apply { timeMillis = System.currentTimeMillis() }) }
        tab.startButton.performClick()
        // The start button stays visible, because the warning comes before any test.
        assertEquals(View.VISIBLE, tab.startButton.visibility)
        // The tap must have set monsterDialog, or the !! fails the test.
        return tab.monsterDialog!!
    }

    @Test
    fun gotItOnTheDataUsageWarningKeepsDontShowAgainAndRunsTheTest() {
        val dialog = warn()
        // The don't-show-again box is in the dialog's first view. Ticking it before the positive
        // button is what stores pref_monster_dialog_data_usage as true.
        dialog.views[0].findViewById<CheckBox>(R.id.cbDontShowAgain).isChecked = true
        dialog.positiveButton.performClick()
        assertEquals(View.GONE, tab.startButton.visibility)
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false))
    }

    @Test
    fun checkUsageOpensTheDataUsageSettingsAndRunsTheTest() {
        warn().negativeButton.performClick()
        // The negative button opens the system data usage screen and still starts the test, and it
        // leaves the preference false.
        assertEquals("com.android.settings.Settings\$DataUsageSummaryActivity", shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, tab.startButton.visibility)
        assertFalse(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false))
    }

    @Test
    fun thePermissionTipAsksOnceForTheActivityAndADeclineStillGetsATest() {
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // Denying the permissions granted in setUp makes the tip ask for them.
        shadowOf(app).denyPermissions(*permissions)
        // The welcome tip's "Got it" opens the permission tip in the same bubble, and it stays open.
        activity.speedTestView!!.positiveButton.performClick()
        assertEquals(DataHelper.SHOWN, tab.monsterDialog!!.displayState)
        assertEquals(View.VISIBLE, tab.monsterDialog!!.rootView.visibility)
        assertEquals(app.getString(R.string.speed_test_dialog_message_text), activity.findViewById<TextView>(R.id.monsterMessage).text.toString())
        tab.monsterDialog!!.positiveButton.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The tip requests all three permissions under request code 1, the same code passed to
        // onRequestPermissionsResult below.
        assertEquals(1, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // The answer reaches the main screen, which asks again for location.
        activity.onRequestPermissionsResult(1, permissions, IntArray(3) { -1 })
        idle(500)
        assertEquals(app.getString(R.string.please_grant_location_permission), activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        tab.startButton.performClick()
        // Even after the decline, a tap on start hides the button, so the test still starts.
        assertEquals(View.GONE, tab.startButton.visibility)
    }

    private fun screenshot() {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which is nonzero only because the
        // activity was made visible.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/speedtest-result.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
