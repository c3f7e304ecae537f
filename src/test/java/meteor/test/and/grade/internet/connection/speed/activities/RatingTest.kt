package meteor.test.and.grade.internet.connection.speed.activities

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import app.core.AppRuntime
import app.preferences.AppPreferences
import app.sdk.init.DeviceUtils
import app.speedtest.model.SpeedTestResult
import com.google.android.material.R.id.snackbar_text
import com.raltatia.sdk.data.task.TaskSdkService
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import speedserver.SpeedServer
import java.time.Duration

/** The rating prompt after a test, its star paths, the feedback mail and the data-collection setting. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences.getInstance().getPreferences()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    /**
     * 600 ms covers the prompt's 500 ms delay but stops well short of the 4 s tip check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Before
    fun freshDatabase() {
        // Drops the kept instance so getInstance opens the database again for this test instead of
        // reusing an earlier test's.
        SpeedTestDatabase.instance = null
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    /**
     * Stores a result timed [age] ms before now, so save(day) is one day old.
     */
    private fun save(age: Long) = SpeedTestDatabase.getInstance(app).speedTestDao()
        .insert(SpeedTestResult().apply { timeMillis = System.currentTimeMillis() - age })

    /** A test finishes; true when the rating prompt opens in the mascot's bubble 500 ms later (before the 4 s tip check). */
    private fun MainActivity.prompted(): Boolean {
        // A new helper object means the prompt opened, so identity is compared, not equality.
        val before = helper
        onTestFinished(null)
        idle()
        if (helper === before) return false
        assertEquals(getString(R.string.monster_rate_title), findViewById<TextView>(R.id.monsterTitle).text.toString())
        return true
    }

    @Test
    fun thePromptNeedsFiveTestsAStoredTimeThreeDaysOldAndSevenDaysSinceTheLastAsk() {
        val main = main()
        // Four tests are one short of five.
        repeat(4) { save(day) }
        assertFalse(main.prompted())
        save(day)
        // The earliest stored test is one day old.
        assertFalse(main.prompted())
        // Stored last, but the earliest by its time.
        save(4 * day)
        // There are six tests now, and the earliest is four days old, so the prompt opens.
        assertTrue(main.prompted())
        // It was asked just now, which is within the seven days.
        assertFalse(main.prompted())
        // An ask eight days back is past the seven-day wait.
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - 8 * day).apply()
        assertTrue(main.prompted())
    }

    private fun rate(main: MainActivity, stars: Int) {
        // Clears the last ask so rate() can prompt again right after an earlier prompt.
        prefs.edit().remove("pref_monster_dialog_rate_asked_time").apply()
        assertTrue(main.prompted())
        val rateButton = main.speedTestView!!.positiveButton
        // Rating stays disabled until a star is picked.
        assertFalse(rateButton.isEnabled)
        // Child 0 is the first star, so three stars is index 2.
        main.helper!!.starsView.getChildAt(stars - 1).performClick()
        rateButton.performClick()
    }

    @Test
    fun theAppsTipThatTakesOverAnUntouchedPromptCanBePressed() {
        // Five tests four days old meet every condition of the prompt.
        repeat(5) { save(4 * day) }
        val server = SpeedServer.startForApp()
        try {
            val binder = Robolectric.buildService(TaskSdkService::class.java).create().get().onBind(null)
            // bindService for TaskSdkService now gets the binder of a service Robolectric built.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), binder)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
            val main = main()
            main.speedTestFragment!!.startButton.performClick()
            // Caps the wait at 60 s of real time.
            val end = System.currentTimeMillis() + 60_000
            // The transfers time themselves by Robolectric's clock: keep it with real time until the rating prompt opens.
            while (main.helper == null && System.currentTimeMillis() < end) {
                deliver()
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            val button = main.findViewById<Button>(R.id.monsterPositive)
            // No star is picked on the untouched prompt, so its button is off.
            assertFalse(button.isEnabled)
            // Five seconds passes the 4 s tip check, which replaces the prompt nobody touched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertEquals(main.getString(R.string.monster_dialog_app_performance_title), main.findViewById<TextView>(R.id.monsterTitle).text.toString())
            assertTrue(button.isEnabled)
            button.performClick()
            assertEquals(View.GONE, main.findViewById<View>(R.id.monsterBubble).visibility)
        } finally {
            server.stop()
            // Cleared as well, so later tests in the run don't see it.
            System.clearProperty("speedtest.server")
        }
    }

    /**
     * Gives ACTION_SENDTO with mailto: one activity to resolve to.
     */
    private fun mailApp() = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "mail.Compose" } })

    /** Types [text] and sends; gives the mail intent started for request 100, if any. */
    private fun send(activity: MessageMonsterActivity, text: String): Intent? {
        activity.findViewById<EditText>(R.id.etFeedback).setText(text)
        activity.findViewById<android.view.View>(R.id.btSendFeedback).performClick()
        // Null when the screen started nothing; a started mail must use request 100.
        return shadowOf(activity).nextStartedActivityForResult?.also { assertEquals(100, it.requestCode) }?.intent
    }

    private fun Intent.assertMail(subject: String, body: String) {
        assertEquals(Intent.ACTION_SENDTO, action)
        assertEquals("mailto:", data.toString())
        assertEquals(listOf("feedback@mail.example"), getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(subject, getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(body, getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun fiveStarsThankAndLeadToTheStoreFewerOpenTheRatingMail() {
        repeat(5) { save(4 * day) }
        val main = main()
        rate(main, 3)
        // Fewer than five stars open the feedback screen, carrying the rating.
        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(MessageMonsterActivity::class.java.name, feedback.component!!.className)
        assertEquals(3, feedback.getIntExtra("RATING_VALUE", 0))
        mailApp()
        val rating = Robolectric.buildActivity(MessageMonsterActivity::class.java, feedback).setup().get()
        // The body puts the rating line before the typed text.
        send(rating, "Slow at night")!!.assertMail("Meteor - rating", "Rating value: 3\nSlow at night")
        assertTrue(prefs.getBoolean("pref_monster_dialog_rated", false))

        // Reset so the check below shows that the five-star path sets it again.
        prefs.edit().putBoolean("pref_monster_dialog_rated", false).apply()
        rate(main, 5)
        assertEquals(main.getString(R.string.thanks), main.findViewById<TextView>(R.id.monsterMessage).text.toString())
        // The second press, on the thanks, opens the store page.
        main.speedTestView!!.positiveButton.performClick()
        assertEquals(Uri.parse("market://details?id=" + main.packageName), shadowOf(main).nextStartedActivity.data)
        assertTrue(prefs.getBoolean("pref_monster_dialog_rated", false))
    }

    @Test
    fun theFeedbackMailCarriesTheChosenSubjectThanksOnReturnAndRefusesAnEmptyMessage() {
        mailApp()
        val activity = Robolectric.buildActivity(MessageMonsterActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.rbImprove).performClick()
        val mail = send(activity, "Dark mode")!!
        mail.assertMail("Meteor - improvement", "Dark mode")
        // Coming back from the mail app with RESULT_OK shows the thanks.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null)
        idle()
        assertEquals(activity.getString(R.string.thanks_for_feedback), activity.findViewById<TextView>(snackbar_text).text.toString())

        // An empty message starts no mail and marks the field with an error.
        assertNull(send(activity, ""))
        assertEquals(activity.getString(R.string.please_write_something), activity.messageInput.error.toString())
    }

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Runs the commands sent to the SDK's service; gives their types. */
    private fun deliver() = generateSequence { shadowOf(app).nextStartedService }.toList()
        .onEach { Robolectric.buildService(TaskSdkService::class.java, it).create().startCommand(0, 1) }
        .map { it.getStringExtra("EXECUTION_TYPE") }
        .also { AppRuntime.executor().submit {}.get() }


    /** The setting as the main screen's drawer opens it. */
    private fun fromDrawer(main: MainActivity): SettingsDataCollectionActivity {
        main.drawerLayout.openDrawer(GravityCompat.START)
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_data_collection, 0)
        idle()
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START))
        // The drawer closes first; the screen is then built from the intent the main activity
        // started.
        return Robolectric.buildActivity(SettingsDataCollectionActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    private fun grant(main: MainActivity) {
        fromDrawer(main).dataCollectionSwitch.toggle()
        // Turning the switch on asks first, and the consent button confirms.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.consentButton).performClick()
        // Runs the commands the consent sent to the SDK.
        deliver()
        assertTrue(DeviceUtils.isDataCollectionEnabled(app))
        assertTrue(alarms.isNotEmpty())
    }

    @Test
    fun grantingAndRevokingConsentSwitchTheSdkOnAndOffOrAnswerTheAgreement() {
        val main = main()
        // Drains the commands sent at launch, so later deliveries hold only what each switch
        // causes.
        deliver()
        grant(main)

        // From the agreement the answer goes back to it; the SDK is left as it is.
        val fromAgreement = Robolectric.buildActivity(SettingsDataCollectionActivity::class.java,
            SettingsDataCollectionActivity.createIntent(app, true)).setup().visible().get()
        assertTrue(fromAgreement.dataCollectionSwitch.isChecked)
        fromAgreement.dataCollectionSwitch.toggle()
        assertEquals(Activity.RESULT_OK, shadowOf(fromAgreement).resultCode)
        assertFalse(shadowOf(fromAgreement).resultIntent.getBooleanExtra("EXTRAS_GDPR_RESULT", true))
        assertTrue(DeviceUtils.isDataCollectionEnabled(app))

        fromDrawer(main).dataCollectionSwitch.toggle()
        // Turning it off from the drawer stops the SDK and cancels its alarms.
        assertTrue(deliver().contains("STOP_MONITORING"))
        assertFalse(DeviceUtils.isDataCollectionEnabled(app))
        assertTrue(alarms.isEmpty())
        // Consent can be granted again after it was revoked.
        grant(main)
    }
}
