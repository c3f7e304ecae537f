package app.history

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.FileProvider
import app.speed.ui.AppPerformanceFragment
import app.speedtest.model.LabelCount
import app.speedtest.model.SpeedTestResult
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** History, test details, app performance and the app chooser, on results stored through the app's DAO. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = SpeedTestDatabase.getInstance(app).speedTestDao()
    private val day = 86_400_000L
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        SpeedTestDatabase.instance = null
    }

    private fun result(ageMs: Long, name: String = "Home") = SpeedTestResult().apply {
        this.name = name; timeMillis = System.currentTimeMillis() - ageMs; downloadSize = 1_500_000; uploadSize = 500_000
        downloadSpeed = 30_000; uploadSpeed = 5_000; minMedianLatency = 20; latitude = 52.1; longitude = 4.3; publicIp = "203.0.113.7"
    }.also { it.resultId = dao.insert(it) }

    private fun open() { main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get(); until { true } }

    /** Runs the main looper with real time (the DAO tasks run on real threads) until [done]. */
    private fun until(ms: Long = 500, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10)) } while (!done() && System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        assertTrue(done())
    }

    private fun touch(v: View, action: Int, at: View = v) {
        val xy = IntArray(2).also { at.getLocationOnScreen(it) }
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + at.width / 2f, xy[1] + at.height / 2f, 0))
    }

    @Test
    fun historyFollowsTheSliderCountsTheMegabytesAndASwipeDeletesTheResult() {
        listOf(0L, 3 * day, 20 * day, 60 * day).forEach { result(it) }
        open()
        val history = main.historyFragment!!
        until { history.adapter.itemCount == 3 }
        assertEquals("3 Results | 6 MB of data used", history.tvHistoryListHeader.text.toString())
        val slider = history.view!!.findViewById<View>(R.id.timeSlider)
        for ((x, count) in listOf(0.99f to 4, 0.01f to 1)) {
            val t = SystemClock.uptimeMillis()
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slider.width * x, 10f, 0))
            until(1000) { history.adapter.itemCount == count }
        }
        val row = history.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        val t = SystemClock.uptimeMillis()
        for ((i, a) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            history.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, a, 10f + i * 300f, row.y + 5, 0))
        until(1000) { dao.getCount() == 3L }
        assertEquals(View.VISIBLE, history.tvNoResults.visibility)
    }

    @Test
    fun detailsOpenFromAHistoryRowShowTheResultRenameAndShareAJpeg() {
        SpeedTestDatabase.getInstance(app).appUsageDao().insert(LabelCount("Youtube", 0))
        val saved = result(0)
        open()
        until { main.historyFragment!!.adapter.itemCount == 1 }
        main.historyFragment!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(4000, opened.requestCode)
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, opened.intent).setup().visible().get()
        assertEquals("Home", details.nameText.text.toString())
        assertEquals("1.50 MB", details.downloadDataText.text.toString())
        assertEquals("203.0.113.7", details.externalIpText.text.toString())
        assertEquals(1, details.appRowLayout.childCount)
        assertTrue(dao.getById(saved.resultId).appsPerformanceJson!!.contains("Youtube"))
        // Rename from the menu, finished from the keyboard; back answers 1 and the history reloads.
        shadowOf(details).clickMenuItem(R.id.action_edit_test_name)
        details.nameEdit.setText("Office")
        details.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        until { dao.getById(saved.resultId).name == "Office" }
        assertEquals("Office", details.mapHelper.map.markers.single().title)
        // Share: a JPEG of the result through the FileProvider.
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("share.app", "Share"), IntentFilter(Intent.ACTION_SEND).apply { addDataType("image/*") })
        Robolectric.setupContentProvider(FileProvider::class.java, app.packageName)
        shadowOf(details).clickMenuItem(R.id.action_share_test_result)
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(app.packageName, image.authority)
        assertTrue(BitmapFactory.decodeStream(app.contentResolver.openInputStream(image)).width > 0)
        details.onBackPressed()
        assertEquals(1, shadowOf(details).resultCode)
        shadowOf(main).receiveResult(opened.intent, 1, null)
        until { (main.historyFragment!!.recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.historyName)?.text) == "Office" }
        // Without a result id the screen still opens.
        Robolectric.buildActivity(TestDetailsActivity::class.java).setup().visible()
    }

    @Test
    fun anAppRowOpensItsPageOfTheAppPerformanceCardsAndBackClosesAfterASwipe() {
        Robolectric.buildActivity(AppPerformanceActivity::class.java).setup().visible().get().onBackPressed()
        SpeedTestDatabase.getInstance(app).appUsageDao().run { insert(LabelCount("Youtube", 0)); insert(LabelCount("Chrome", 1)) }
        result(0)
        open()
        val tab = main.speedTestFragment!!
        until { tab.appRecyclerView.findViewHolderForAdapterPosition(1) != null }
        tab.appRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val cards = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().visible().get()
        until { cards.supportFragmentManager.fragments.size == 2 }
        assertEquals(1, cards.pager.currentItem)
        val card = cards.supportFragmentManager.fragments.filterIsInstance<AppPerformanceFragment>().single { it.selectedIndex == 1 }
        assertEquals("Chrome", card.view!!.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(app.getString(R.string.result_awesome), card.view!!.findViewById<TextView>(R.id.tvExpected_performance_value).text.toString())
        assertEquals(2, card.gridLayout.childCount)
        assertEquals(30f, cards.downloadCircle.value, 0.01f)
        cards.pager.currentItem = 0
        cards.onBackPressed()
        assertTrue(cards.isFinishing)
    }

    @Test
    fun chosenAppsAreSavedComeBackInTheirSlotsAndGradeTheSpeedTab() {
        result(0)
        open()
        val tab = main.speedTestFragment!!
        until { tab.appAdapter != null }
        assertEquals(null, tab.appRecyclerView.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ctvPerformance)?.takeIf { it.visibility == View.VISIBLE })
        tab.addMoreButton.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        var chooser = Robolectric.buildActivity(AppChooserActivity::class.java, request.intent).setup().visible().get()
        until { chooser.appGrid.childCount > 1 }
        val tile = (0 until chooser.appGrid.childCount).map { chooser.appGrid.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvName).text == "Chrome" }
        val slot = chooser.appSlots[2].view
        touch(tile, MotionEvent.ACTION_DOWN); Thread.sleep(300)
        touch(tile, MotionEvent.ACTION_MOVE); touch(tile, MotionEvent.ACTION_MOVE, slot); touch(tile, MotionEvent.ACTION_UP, slot)
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(AppChooserActivity.RESULT_CHANGED, shadowOf(chooser).resultCode)
        assertEquals(2, SpeedTestDatabase.getInstance(app).appUsageDao().findByAppName("Chrome")!!.count)
        chooser = Robolectric.buildActivity(AppChooserActivity::class.java).setup().get()
        assertEquals("Chrome", chooser.chosenApps[2]!!.result.appName)
        assertEquals(1, chooser.chosenApps.count { it != null })
        shadowOf(main).receiveResult(request.intent, AppChooserActivity.RESULT_CHANGED, null)
        until { tab.appRecyclerView.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvName)?.text == "Chrome" }
        val grade = tab.appRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CircularTextView>(R.id.ctvPerformance)
        assertEquals(View.VISIBLE, grade.visibility)
        assertNotNull(grade)
    }
}
