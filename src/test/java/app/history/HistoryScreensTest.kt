/*
 * Drives the history, test details, app performance and app chooser screens on results inserted
 * through the app's DAO, with native graphics so views really measure and draw. Each test resets
 * the database singleton, inserts the results it needs and opens the main activity. It then waits
 * with until, which alternates real sleeps with main-looper idling because the DAO works on its
 * own threads. Touches are raw MotionEvents at view centres or at fractions of a width, to reach
 * sliders, swipes and drag and drop. Screens opened by a click are rebuilt from the recorded
 * intent, and their results are fed back with receiveResult.
 */
package app.history

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import app.core.AppRuntime
import app.speed.ui.AppPerformanceFragment
import app.speed.ui.HistoryUpdateRunnable
import app.speedtest.TestState
import app.speedtest.model.SpeedTestResult
import com.raltatia.sdk.data.task.TaskSdkService
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.preferences.AppPreferences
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

/** History, test details, app performance and the app chooser, on results stored through the app's DAO. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks SpeedTestDatabase for its current instance, which matters after
     * setUp clears it.
     */
    private val dao get() = SpeedTestDatabase.getInstance(app).speedTestDao()
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Dropping the cached singleton makes the next getInstance build a new database, so
        // results from one test do not show in the next.
        SpeedTestDatabase.instance = null
    }

    /**
     * Each result is 1.5 MB down and 0.5 MB up, 2 MB in all, and is dated ageMs before now. The id
     * the DAO returns is kept so tests can read the row back.
     */
    private fun result(ageMs: Long = 0) = SpeedTestResult().apply {
        name = "Home"; timeMillis = System.currentTimeMillis() - ageMs; downloadSize = 1_500_000; uploadSize = 500_000
        downloadSpeed = 30_000; uploadSpeed = 5_000; minMedianLatency = 20; latitude = 52.1; longitude = 4.3; publicIp = "203.0.113.7"
    }.also { it.resultId = dao.insert(it) }

    /**
     * until { true } runs one round of sleeping and idling so the first loads posted by setup can
     * finish.
     */
    private fun open() { controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible(); main = controller.get(); until { true } }

    /** Runs the main looper with real time (the DAO tasks run on real threads) until [done]. */
    private fun until(ms: Long = 500, done: () -> Boolean) {
        // Waits at most 10 seconds of real time. Each round sleeps 20 ms and idles a tenth of ms,
        // and a last idle of ms lets follow-up work run before done is asserted.
        val end = System.currentTimeMillis() + 10_000
        do { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10)) } while (!done() && System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        assertTrue(done())
    }

    /**
     * Down time and event time share one uptime reading, with meta state 0.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) = SystemClock.uptimeMillis().let { v.dispatchTouchEvent(MotionEvent.obtain(it, it, action, x, y, 0)) }

    /** Touches [v] at the middle of [at] on the screen. */
    private fun touch(v: View, action: Int, at: View = v) = IntArray(2).also { at.getLocationOnScreen(it) }.let { touch(v, action, it[0] + at.width / 2f, it[1] + at.height / 2f) }

    @Test
    fun historyFollowsTheSliderCountsTheMegabytesAndASwipeDeletesTheResult() {
        // Results aged 0, 3, 20 and 60 days. The list first shows three, so the starting range
        // leaves out the 60-day one.
        listOf(0, 3, 20, 60).forEach { result(it * 86_400_000L) }
        open()
        val history = main.historyFragment!!
        until { history.adapter.itemCount == 3 }
        // Three results at 2 MB each give the 6 MB in the header.
        assertEquals("3 Results | 6 MB of data used", history.tvHistoryListHeader.text.toString())
        assertTrue(history.recyclerView.getChildAt(0).findViewById<TextView>(R.id.ctvPerformance).text.isNotEmpty())
        HistoryUpdateRunnable(history, null).run() // a load that brought no list shows no results
        assertEquals(View.VISIBLE, history.tvNoResults.visibility)
        // The tab draws (its slider's font included), and the slider starts on the range listed.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        until { main.viewPager.currentItem == 3 }
        // The bitmap is the size of the window, so the whole window, slider included, is drawn
        // once.
        main.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        val slider = history.view!!.findViewById<TimeSlider>(R.id.timeSlider)
        assertEquals(history.selectedRange, slider.value)
        // A lift at 1% of the width picks the shortest range (one result), 99% the longest (all
        // four), then back to one, so the list shrinks, grows and shrinks again.
        for ((x, count) in listOf(0.01f to 1, 0.99f to 4, 0.01f to 1)) {
            touch(slider, ACTION_UP, slider.width * x, 10f)
            until(1000) { history.adapter.itemCount == count }
        }
        val y = history.recyclerView.getChildAt(0).y + 5
        // Down at x 10, moves at 310 and 610 and up at 910, all 5 px into the first row: a swipe
        // across the row that deletes it, taking the database from four results to three.
        listOf(ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_UP).forEachIndexed { i, a -> touch(history.recyclerView, a, 10f + i * 300f, y) }
        until(1000) { dao.getCount() == 3L }
        // The only row in the one-result range was the one deleted, so the list is empty again.
        assertEquals(View.VISIBLE, history.tvNoResults.visibility)
    }

    @Test
    fun detailsOpenFromAHistoryRowShowTheResultRenameAndShareAJpeg() {
        val saved = result()
        open()
        until { main.historyFragment!!.adapter.itemCount == 1 }
        main.historyFragment!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        // 4000 is the request code recorded for the details screen, and its intent is replayed to
        // build that screen.
        assertEquals(4000, opened.requestCode)
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, opened.intent).setup().visible().get()
        assertEquals("Home", details.nameText.text.toString())
        // 1,500,000 bytes shows as 1.50 MB, which is decimal megabytes with two decimals.
        assertEquals("1.50 MB", details.downloadDataText.text.toString())
        assertEquals("203.0.113.7", details.externalIpText.text.toString())
        // The per-app row of the chosen apps (three by default) is computed once and stored.
        assertEquals(3, details.appRowLayout.childCount)
        // The stored JSON names one of the default chosen apps, showing that the per-app row was
        // written back to the result.
        assertTrue(dao.getById(saved.resultId).appsPerformanceJson!!.contains("Google Maps"))
        // Rename from the menu, finished from the keyboard; back answers 1 and the history reloads.
        shadowOf(details).clickMenuItem(R.id.action_edit_test_name)
        details.nameEdit.setText("Office")
        details.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        until { dao.getById(saved.resultId).name == "Office" }
        // until waited for the DAO write on its thread, and by then the map marker carries the new
        // name too.
        assertEquals("Office", details.mapHelper.map.markers.single().title)
        // Share: a JPEG of the result through the FileProvider.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*"), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share.app"; name = "Share" } })
        // Registers FileProvider with the package name as its authority, so the content URI in the
        // shared intent can be opened below.
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply { authority = app.packageName; grantUriPermissions = true })
        // Clears earlier starts so that nextStartedActivity is the share chooser.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(details).clickMenuItem(R.id.action_share_test_result)
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the image URI is its
        // EXTRA_STREAM.
        val send = shadowOf(details).nextStartedActivity.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(app.packageName, image.authority)
        // Decoding the stream into a bitmap with a width shows that the file is a real image.
        assertTrue(BitmapFactory.decodeStream(app.contentResolver.openInputStream(image)).width > 0)
        details.onBackPressed()
        assertEquals(1, shadowOf(details).resultCode)
        // Passing result 1 back to the main screen reloads the list, which then shows the new
        // name.
        shadowOf(main).receiveResult(opened.intent, 1, null)
        until { main.historyFragment!!.recyclerView.getChildAt(0)?.findViewById<TextView>(R.id.historyName)?.text == "Office" }
        // Without a result id the screen still opens.
        Robolectric.buildActivity(TestDetailsActivity::class.java).setup().visible()
    }

    @Test
    fun anAppRowOpensItsPageOfTheAppPerformanceCardsAndBackClosesAfterASwipe() {
        // Built with no intent, the screen still opens, and back closes it.
        Robolectric.buildActivity(AppPerformanceActivity::class.java).setup().visible().get().onBackPressed()
        result()
        open()
        val tab = main.speedTestFragment!!
        // Row 1 is waited for because the rows bind only after the DAO load.
        until { tab.appRecyclerView.findViewHolderForAdapterPosition(1) != null }
        val row = tab.appRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val cards = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().visible().get()
        // Three pages exist once loaded, and the pager starts on the page of the clicked row,
        // index 1.
        until { cards.supportFragmentManager.fragments.size == 3 }
        assertEquals(1, cards.pager.currentItem)
        val card = cards.supportFragmentManager.fragments.filterIsInstance<AppPerformanceFragment>().single { it.selectedIndex == 1 }
        assertEquals(row.findViewById<TextView>(R.id.tvName).text, card.view!!.findViewById<TextView>(R.id.tvName).text)
        assertEquals(app.getString(R.string.result_awesome), card.view!!.findViewById<TextView>(R.id.tvExpected_performance_value).text.toString())
        assertEquals(2, card.gridLayout.childCount)
        // Back is pressed with the pager on its first page, and the check is that the activity
        // then finishes.
        cards.pager.currentItem = 0
        cards.onBackPressed()
        assertTrue(cards.isFinishing)
    }

    @Test
    fun theChooserReportsAChangeWhenAChosenAppMovesOrLeavesItsSlot() {
        // The chosen apps start as Youtube, Chrome and Google Maps in the first three slots.
        for ((from, to) in listOf(0 to 5, 1 to -1, -1 to -1)) {
            // Each pass opens a new chooser, so the slots saved by one pass are the start of the
            // next: slot 0 to slot 5, then slot 1 onto the grid, then back with nothing moved.
            val chooser = Robolectric.buildActivity(AppChooserActivity::class.java).setup().visible().get()
            until { chooser.appGrid.childCount > 1 }
            if (from >= 0) {
                // Moved to another slot, or dropped on the grid (-1).
                val slot = chooser.appSlots[from].view
                val target = if (to >= 0) chooser.appSlots[to].view else chooser.appGrid
                // Down, a 300 ms pause, two moves and an up make the drag, with the second move
                // and the up placed at the centre of the target.
                touch(slot, ACTION_DOWN); Thread.sleep(300)
                touch(slot, ACTION_MOVE); touch(slot, ACTION_MOVE, target); touch(slot, ACTION_UP, target)
            }
            chooser.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            // Back reports RESULT_CHANGED after a drag and RESULT_NONE when nothing moved.
            assertEquals(if (from >= 0) AppChooserActivity.RESULT_CHANGED else AppChooserActivity.RESULT_NONE, shadowOf(chooser).resultCode)
        }
        // Slot 0's app now sits in slot 5, slot 1 is empty, and slot 2 is untouched.
        assertEquals(listOf(null, null, "Google Maps", null, null, "Youtube"),
            Robolectric.buildActivity(AppChooserActivity::class.java).setup().get().chosenApps.map { it?.result?.appName })
    }

    @Test
    fun chosenAppsAreSavedComeBackInTheirSlotsAndGradeTheSpeedTab() {
        // A test run on the stand-in server, as SpeedTestTabTest makes it: the tab then grades its app rows.
        val server = SpeedServer.startForApp()
        // Binding the SDK service is answered with the binder of a real TaskSdkService, so the tab
        // talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), Robolectric.buildService(TaskSdkService::class.java).create().get().onBind(null))
        AppRuntime.consentRepository().setConsentGiven(true)
        AppRuntime.configFetchTask().run()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        open()
        val tab = main.speedTestFragment!!
        tab.startButton.performClick()
        until(3000) {
            // Robolectric only records started services, so each round drains the recorded intents
            // and runs each through a new TaskSdkService's onStartCommand. The wait ends when the
            // test has completed and its result is stored.
            generateSequence { shadowOf(app).nextStartedService }.forEach { Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1) }
            tab.testPhase == TestState.JUST_COMPLETED && dao.getCount() == 1L
        }
        server.stop(); System.clearProperty("speedtest.server")
        // Scrolls to each row so it is bound, then keeps the names of the rows whose performance
        // badge is shown.
        val graded = {
            (0 until tab.appAdapter!!.itemCount).map { tab.appRecyclerView.scrollToPosition(it); until { true }; tab.appRecyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
                .filter { it.findViewById<View>(R.id.ctvPerformance).visibility == View.VISIBLE }.map { it.findViewById<TextView>(R.id.tvName).text.toString() }
        }
        assertEquals(listOf("Chrome", "Google Maps", "Youtube"), graded())
        shadowOf(app).clearNextStartedActivities()
        tab.addMoreButton.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // The chooser is built from a copy of the intent the add button started for a result.
        var chooser = Robolectric.buildActivity(AppChooserActivity::class.java, Intent(request.intent)).setup().visible().get()
        until { chooser.appGrid.childCount > 1 }
        // Each configured app shows its icon.
        assertTrue((0 until chooser.appGrid.childCount).all { chooser.appGrid.getChildAt(it).findViewById<ImageView>(R.id.ivAppLogo).drawable != null })
        val tile = (0 until chooser.appGrid.childCount).map { chooser.appGrid.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvName).text == "Netflix" }
        val slot = chooser.appSlots[4].view
        // The chosen tile is dragged onto slot 4, which was empty, in the same down, pause, move,
        // up order as above.
        touch(tile, ACTION_DOWN); Thread.sleep(300)
        touch(tile, ACTION_MOVE); touch(tile, ACTION_MOVE, slot); touch(tile, ACTION_UP, slot)
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(AppChooserActivity.RESULT_CHANGED, shadowOf(chooser).resultCode)
        assertEquals(4, SpeedTestDatabase.getInstance(app).appUsageDao().findByAppName("Netflix")!!.count)
        chooser = Robolectric.buildActivity(AppChooserActivity::class.java).setup().get()
        // A new chooser loads the saved slots: the three defaults unchanged and the new app in
        // slot 4.
        assertEquals(listOf("Youtube", "Chrome", "Google Maps", null, "Netflix", null), chooser.chosenApps.map { it?.result?.appName })
        // "Request more apps" opens the feedback screen; "test now" answers 2, which runs a test.
        chooser.findViewById<View>(R.id.btRequestMoreApps).performClick()
        assertEquals(MessageMonsterActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)
        // The mascot's tip: its button marks it shown.
        chooser.onMonsterClicked()
        // The tip dialog's positive button sets pref_monster_dialog_app_chooser, which marks the
        // tip as shown.
        chooser.dataHelper!!.positiveButton.performClick()
        assertTrue(AppPreferences.getInstance().preferences.getBoolean("pref_monster_dialog_app_chooser", false))
        chooser.performanceButton.performClick()
        assertEquals(2, shadowOf(chooser).resultCode)
        // Back on the main screen: the answer reloads the rows, the resume grades them.
        shadowOf(main).receiveResult(request.intent, AppChooserActivity.RESULT_CHANGED, null)
        until { tab.appAdapter!!.apps != null }
        controller.pause().resume()
        assertEquals(listOf("Chrome", "Google Maps", "Netflix", "Youtube"), graded())
    }
}
