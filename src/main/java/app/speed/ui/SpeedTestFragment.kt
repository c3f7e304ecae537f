/*
 * Runs the speed-test screen. An intro with three circles and a start button gives way to a result
 * card, where the ping, download and upload gauges fill as a test runs, and a list of apps graded
 * against the result. A start goes through runSpeedTest, which may first show a data-usage
 * warning, then animates the card in and after 800 ms starts the Koin-injected engine, sets gauge
 * maxima from performanceRater and starts phaseTickRunnable, which redraws the gauges from
 * testResult according to testPhase. Network state arrives through a LiveData observed for the
 * view's lifetime, and onboarding tips go through the activity's dialog manager, taken in
 * onResume. resetToStart returns the screen to the intro, and onDestroy drops all pending handler
 * work before shutting the engine down.
 */
package app.speed.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.koin.java.KoinJavaComponent
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.adapter.AppListAdapter
import app.animation.ViewAnimator
import app.common.Analytics
import app.common.ColorResolver
import app.common.LocationUtils
import app.common.TimeRange
import app.common.Utils
import app.core.DeviceApi
import app.core.network.NrStateMatcher
import app.monster.AnimatedView
import app.monster.DataHelper
import app.monster.MonsterDialogText
import app.network.monitor.NetworkStateLiveData
import app.network.ui.NetworkUiState
import app.permissions.DeviceSdk
import app.permissions.PermissionChecker
import app.permissions.RuntimePermissions
import app.preferences.AppPreferences
import app.speedtest.repository.SpeedTestRepository
import app.speedtest.SpeedTester
import app.speedtest.TestState
import app.speedtest.config.SpeedTestConfig
import app.speedtest.model.performance.PerformanceGrade
import app.speedtest.model.performance.PerformanceRequirement
import app.speedtest.model.performance.PerformanceRequirements
import app.support.SupportUtils
import app.callbacks.AnimationEndListener
import app.callbacks.DialogCallback
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost
import meteor.test.and.grade.internet.connection.speed.callback.SpeedTestHost
import meteor.test.and.grade.internet.connection.speed.callback.TestCompletionListener
import app.speedtest.model.SpeedTestResult as SpeedTestResultModel

class SpeedTestFragment : Fragment() {
    /**
     * Pixel size used for every centring and off-screen position; both stay 0 until assigned. For
     * example, a width of 1080 and a 300 px start button give x = 540 - 150 = 390.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0

    /**
     * Both are read from dimension resources in onCreateView. resetTestViews offsets
     * startAgainButton by buttonRightMargin, and resetCircle keeps 1.5 defaultMargin between each
     * gauge and the bottom.
     */
    var buttonRightMargin = 0f
    var defaultMargin = 0f

    /**
     * poorColor is the POOR grade colour, refreshed from ColorResolver in onCreateView and
     * resetTestViews. currentColor holds the colour of whichever grade an update method computed
     * last.
     */
    @JvmField var poorColor: Int = 0
    var currentColor: Int = 0
    /**
     * Filled in runSpeedTest's delayed start from performanceRater. The ping gauge spans
     * maxPingValue - awesomePingValue, and the download and upload maxima are the AWESOME minimums
     * divided by 1000.
     */
    var maxPingValue: Int = 0
    var awesomePingValue: Int = 0
    var maxDownloadValue: Int = 0
    var maxUploadValue: Int = 0

    /**
     * While true, runSpeedTest takes the intro-to-card path and then clears it. resetToStart sets
     * it back one second after the reset starts.
     */
    var isFirstRun = true
    /**
     * The three update methods read this with !!, so a null value throws there, and each method
     * catches and logs the exception. onResume reloads the saved results only when it is set.
     */
    @JvmField var testResult: SpeedTestResultModel? = null

    /**
     * Dereferenced without a guard by runSpeedTest's delayed start and by the update methods, so
     * it has to be set before a test starts.
     */
    @JvmField var performanceRater: PerformanceRequirements? = null
    var performanceLevel: PerformanceGrade? = null

    /**
     * Taken from the host context in onCreateView when it implements these interfaces.
     * testListener hears onTestStarted only after the engine accepts a start.
     */
    var host: SpeedTestHost? = null
    var testListener: TestCompletionListener? = null

    /**
     * Filled in onCreateView. setupAppList reads its widthPixels with !!, so the metrics have to
     * exist before the first list setup.
     */
    var displayMetrics: DisplayMetrics? = null
    var isRtl: Boolean = false

    /**
     * Koin resolves the engine only on the first access to value. getEngine wraps that access so
     * that a failed resolution gives null instead of throwing.
     */
    @JvmField
    var engine: Lazy<SpeedTester> = KoinJavaComponent.inject(SpeedTester::class.java)

    /**
     * The helper is the MainActivity dialog manager, assigned in each onResume. monsterDialog is
     * built from it by whichever dialog path runs first and is reused afterwards.
     */
    @JvmField var monsterDialogHelper: AnimatedView? = null
    var monsterDialog: DataHelper? = null

    /**
     * Both are built in onCreate and read with !! by the permission checks and the permission
     * dialog.
     */
    var permissionChecker: RuntimePermissions? = null
    var permissionStatus: DeviceSdk? = null

    var lastStartTime = -1L

    /**
     * Created in onCreate and observed in onCreateView with the view's lifecycle owner, so
     * delivery stops when the view is destroyed.
     */
    var networkState: LiveData<NetworkUiState>? = null

    // UI widgets
    lateinit var startButton: Button
    /**
     * Created in onCreate. The slide animations of the texts, circles, list and buttons run
     * through it.
     */
    var animationHelper: ViewAnimator? = null

    lateinit var startAgainButton: Button
    lateinit var speedTestCard: RelativeLayout
    lateinit var closeCardButton: RelativeLayout
    lateinit var appRecyclerView: RecyclerView
    lateinit var resultHeader: RelativeLayout
    lateinit var headerLayout: RelativeLayout
    @JvmField var appsDivider: View? = null

    lateinit var connectedToText: TextView
    lateinit var connectionTypeText: TextView
    /**
     * Both status texts return to this x after animateStatsIn slides them, so the next run starts
     * them from the same place.
     */
    var initialTextX: Float = 0f

    lateinit var pingCircle: Circle
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle

    lateinit var pingLabel: CircularTextView
    lateinit var downloadLabel: CircularTextView
    lateinit var uploadLabel: CircularTextView

    lateinit var pingMeteor: Meteor
    lateinit var downloadMeteor: Meteor
    lateinit var uploadMeteor: Meteor

    lateinit var introPingCircle: Circle
    lateinit var introDownloadCircle: Circle
    lateinit var introUploadCircle: Circle
    lateinit var addMoreButton: Button

    lateinit var progressBar: SmoothProgressBar
    lateinit var refreshLayout: FrameLayout

    /**
     * Lower bound of the band in which animateCircleUp centres a gauge.
     */
    var centerGuideline: View? = null

    var appAdapter: AppListAdapter? = null
    var decelerateInterpolator: DecelerateInterpolator? = null
    var accelerateInterpolator: AccelerateDecelerateInterpolator? = null

    /**
     * The one queue for the tick loop, the progress runnable, the delayed test start and the
     * delayed reset. onDestroy clears it with removeCallbacksAndMessages(null).
     */
    @JvmField val handler: Handler = Handler()
    /**
     * Holds the animator created by the last ProgressAnimationRunnable run. resetToStart ends it,
     * which jumps the bar to the end value, and resetGauge cancels it, which leaves the bar where
     * it stopped.
     */
    @JvmField var progressAnimator: ObjectAnimator? = null

    /**
     * The most recent network state, stored even when the labels are not redrawn.
     */
    @JvmField var currentNetworkState: NetworkUiState? = null
    /**
     * Once runSpeedTest sets this, later calls on the same fragment instance skip the data-usage
     * warning even if its preference was never stored.
     */
    var dataUsageDialogShown = false

    /**
     * Read with !! by phaseTickRunnable, so a null phase would throw inside the tick loop.
     */
    @JvmField var testPhase: TestState? = TestState.NOT_STARTED

    /**
     * Every emission is stored, but the labels are left alone while the phase is JUST_COMPLETED,
     * so the texts set for a finished test stay as they are. A missing context, as after
     * detaching, also skips the redraw.
     */
    val networkStateObserver: Observer<NetworkUiState> = Observer { state ->
        currentNetworkState = state

        val currentContext = context

        if (testPhase != TestState.JUST_COMPLETED && currentContext != null) {
            updateNetworkState(currentContext, false, state)
        }
    }

    /**
     * Each tick redraws the gauges that match testPhase from testResult. PING_RUNNING refreshes
     * ping and then download, UL_PREPARING only download, UL_FINISHED only upload, and any other
     * phase draws nothing but still keeps the loop scheduled.
     */
    var phaseTickRunnable: Runnable = Runnable {
        // Branches on the current phase
        when (testPhase!!) {
            TestState.PING_RUNNING -> {
                updatePingView()
                updateDownloadView()
            }
            TestState.UL_PREPARING -> updateDownloadView()
            TestState.UL_FINISHED -> updateUploadView()
            else -> {}
        }
        // The runnable reposts itself every 1034 ms and stops only through
        // handler.removeCallbacks(phaseTickRunnable), which resetToStart and onDestroy both
        // call. Posting it a second time without removing it first would leave two loops running.
        handler.postDelayed(phaseTickRunnable, 1034)
    }

    /**
     * A single reused instance, so handler.removeCallbacks can find and drop a pending run in
     * scheduleProgressAnimation and resetGauge.
     */
    @JvmField var progressAnimationRunnable: ProgressAnimationRunnable = ProgressAnimationRunnable()

    /**
     * The connection text comes from LocationUtils.describe. Both labels are set back to full
     * alpha, which undoes the fade-out from animateStatsIn, and showResults picks the results
     * heading over the connected-to heading.
     */
    fun updateNetworkState(context: Context, showResults: Boolean, state: NetworkUiState?) {
        val stateText: String = LocationUtils.describe(context, state)

        connectedToText.alpha = 1.0f
        connectionTypeText.alpha = 1.0f
        connectionTypeText.text = stateText

        if (showResults) {
            connectedToText.setText(R.string.results_text)
        } else {
            connectedToText.setText(R.string.connected_to_text)
        }
    }

    /**
     * A 100 ms fade with no delay.
     */
    fun fadeView(view: View, alpha: Float) {
        animateAlpha(view, alpha, 100, 0)
    }

    /**
     * Duration and delay are in milliseconds and are widened to Long for ViewPropertyAnimator.
     */
    fun animateAlpha(view: View, alpha: Float, duration: Int, delay: Int) {
        view.animate()
            .alpha(alpha)
            .setDuration(duration.toLong())
            .setStartDelay(delay.toLong())
            .start()
    }

    /**
     * Each intro circle is pushed one screen width off in its own diagonal before sliding to the
     * centre. With a width of 1080, ping starts at (+1080, -1080), download at (+1080, +1080) and
     * upload at (-1080, +1080). All three start after 500 ms; upload takes 1200 ms instead of
     * 1000, so it lands last.
     */
    fun animateIntroCircles() {
        // When Utils.isFragmentAlive reports false, nothing is moved and the views are not
        // touched.
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        val width = Utils.getScreenWidth()
        moveCircle(introPingCircle, width.toFloat(), (-width).toFloat())
        moveCircle(introDownloadCircle, width.toFloat(), width.toFloat())
        moveCircle(introUploadCircle, (-width).toFloat(), width.toFloat())

        startButton.x = ((screenWidth / 2) - (startButton.width / 2)).toFloat()
        startButton.y = ((screenHeight / 2) - (startButton.height / 2)).toFloat()

        animateCircleIn(introPingCircle, 500, 1000)
        animateCircleIn(introDownloadCircle, 500, 1000)
        animateCircleIn(introUploadCircle, 500, 1200)
    }

    /**
     * Returns from the result card to the intro. The tick loop stops, the card slides down by
     * screenHeight over 400 ms and the intro circles replay. After one second, isFirstRun, the
     * start button, navigation and the dialog helper come back, so the next run takes the intro
     * path again.
     */
    fun resetToStart() {
        fadeView(uploadMeteor, 0f)

        progressBar.alpha = 0f
        handler.removeCallbacks(phaseTickRunnable)

        // end() jumps the animator to its final progress. It has to run before resetTestViews,
        // whose progress of 0 must be the last value written.
        progressAnimator?.let { animator ->
            if (animator.isRunning) {
                progressAnimator?.end()
            }
        }

        resetTestViews()

        startAgainButton.isEnabled = true
        startAgainButton.isClickable = true

        speedTestCard.animate().translationY(screenHeight.toFloat()).setDuration(400).start()

        animateIntroCircles()

        handler.postDelayed({
            isFirstRun = true
            startButton.visibility = View.VISIBLE
            setNavigationEnabled(true)
            monsterDialogHelper?.show()
        }, 1000)

        // The close button stays hidden and disabled until setResultsVisible(true) is called.
        closeCardButton.alpha = 0f
        closeCardButton.isEnabled = false

        setActionBarTitle(getString(R.string.app_name))
    }

    /**
     * Acts only when the activity is MainActivity. Each tab in the strip's first child becomes
     * clickable or not, and the unselected tab text switches between cool grey and the disabled
     * colour, while selected text stays white. Paging and the drawer are then updated, each behind
     * its own preference.
     */
    fun setNavigationEnabled(enabled: Boolean) {
        val act = activity
        if (act is MainActivity) {
            val scrollView: HorizontalScrollView? = act.tabLayout
            if (scrollView != null) {
                // The nullable cast accepts a missing child but throws ClassCastException if the
                // first child is another type.
                val linearLayout = scrollView.getChildAt(0) as LinearLayout?

                if (linearLayout != null) {
                    linearLayout.isEnabled = enabled

                    for (i in 0 until linearLayout.childCount) {
                        val view = linearLayout.getChildAt(i)
                        if (view != null) {
                            view.isClickable = enabled

                            if (enabled) {
                                act.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(act, R.color.cool_grey),
                                    ContextCompat.getColor(act, R.color.white)
                                )
                            } else {
                                act.tabLayout!!.setTabTextColors(
                                    ContextCompat.getColor(act, R.color.disabled_component_during_speedtest),
                                    ContextCompat.getColor(act, R.color.white)
                                )
                            }
                        }
                    }
                }
            }

            // Paging is touched only when swipe is enabled in preferences, so a user who turned
            // swipe off keeps it off after a test.
            if (AppPreferences.getInstance().isSwipeEnabled()) {
                act.setPagingEnabled(enabled)
            }
        }

        val drawerActivity = activity
        if (drawerActivity is MainActivity) {
            if (drawerActivity.drawerLayout != null) {
                // The indicator icon is swapped only when the flag actually changes: white while
                // enabled, light blue while disabled.
                if (drawerActivity.drawerEnabled != enabled) {
                    drawerActivity.drawerEnabled = enabled

                    drawerActivity.drawerToggle.setHomeAsUpIndicator(
                        if (enabled) R.drawable.ic_menu_white_36dp
                        else R.drawable.ic_menu_light_blue_36dp
                    )
                }
            }

            if (AppPreferences.getInstance().isDrawerEnabled()) {
                drawerActivity.setDrawerLocked(enabled)
            }
        }
    }

    /**
     * Rebuilding the list gives a fresh adapter and queues a new AppLoadTask, so the showAll
     * choice below applies to that new adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setupAppList()

        // RESULT_CONFIRMED starts a test right away. RESULT_CHANGED, or a refresh row that is
        // already visible, collapses the list to its partial view, unless the adapter holds
        // exactly one row. In every other case the full list is shown. setupAppList runs first in
        // all branches, so appAdapter is never null here.
        if (resultCode == AppChooserActivity.RESULT_CONFIRMED) {
            runSpeedTest()
        } else if (appAdapter!!.itemCount != 1 && (resultCode == AppChooserActivity.RESULT_CHANGED || refreshLayout.visibility == View.VISIBLE)) {
            refreshLayout.visibility = View.VISIBLE
            appAdapter!!.showAll = false
            appAdapter!!.notifyDataSetChanged()
        } else {
            // No notify here, because the AppLoadTask queued by setupAppList calls
            // notifyDataSetChanged when its rows arrive.
            appAdapter!!.showAll = true
        }
    }

    // With no engine bound the tab still opens; a start is then refused like a failed one.
    fun getEngine(): SpeedTester? = runCatching { engine.value }.getOrNull()

    /**
     * Both status texts get the target 150f at their current y from ViewAnimator and fade to 0
     * with the same 20 and 360 values. When each slide ends, the text's x returns to initialTextX,
     * so the next updateNetworkState, which restores alpha, shows the text at its first position.
     */
    fun animateStatsIn() {
        animationHelper!!.animate(
            connectionTypeText,
            150f,
            connectionTypeText.y,
            20,
            360,
            object : AnimationEndListener {
                override fun onAnimationEnd() {
                    connectionTypeText.x = initialTextX
                }
            },
            decelerateInterpolator
        )

        animationHelper!!.animate(
            connectedToText,
            150f,
            connectedToText.y,
            20,
            360,
            object : AnimationEndListener {
                override fun onAnimationEnd() {
                    connectedToText.x = initialTextX
                }
            },
            decelerateInterpolator
        )

        animateAlpha(connectionTypeText, 0f, 360, 20)
        animateAlpha(connectedToText, 0f, 360, 20)
    }

    /**
     * Moves the download gauge and its label to the centre of the first fifth of the screen to
     * make room for upload. With a width of 1080 and a 200 px circle, x = 216 - 100 = 116.
     */
    fun moveDownloadAndLabel() {
        downloadCircle.animate()
            .x((screenWidth / 5f) - (downloadCircle.width / 2f))
            .setDuration(500)
            .start()

        downloadLabel.animate()
            .x((screenWidth / 5f) - (downloadLabel.width / 2f))
            .setDuration(500)
            .start()
    }

    /**
     * Starts the ping phase: the title changes, the tick loop runs at once through post, and the
     * ping meteor fades in and drifts 30 dp along x over 900 ms.
     */
    fun startPingTest() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        setActionBarTitle(getString(R.string.testing_ping))
        handler.post(phaseTickRunnable)

        pingCircle.alpha = 1f
        pingLabel.alpha = 1f

        pingMeteor.start()
        animateAlpha(pingMeteor, 1f, 300, 0)

        pingMeteor.animate()
            .translationX(Utils.dpToPx(requireContext(), 30).toFloat())
            .setDuration(900)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * If the fragment is not alive, a RetryRunnable runs after one second. It is posted on a new
     * Handler rather than on the fragment's handler, so onDestroy's removeCallbacksAndMessages
     * does not cancel it.
     */
    fun startTestWhenReady() {
        if (!Utils.isFragmentAlive(this)) {
            Handler().postDelayed(RetryRunnable(this), 1000)
        } else {
            showStartDialogs()
        }
    }

    /**
     * Builds the permission helpers, picks the TelephonyManager for the network LiveData, creates
     * the animators and registers the engine callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        permissionStatus = DeviceSdk()

        val ctx = requireContext()
        permissionChecker = PermissionChecker(ctx, permissionStatus!!)

        // The default manager stays in use unless a subscription that carries mobile data is found
        // below.
        var telephonyManager: TelephonyManager? = ctx.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        if (telephonyManager != null) {
            // Prefer the subscription that currently carries mobile data
            var primaryTm: TelephonyManager? = null
            // createForSubscriptionId needs API 24, and listing active subscriptions needs the
            // phone-state permission, so without both the default manager is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && permissionChecker!!.hasPhoneStatePermission()) {
                val subscriptionManager = ctx.applicationContext
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager

                if (subscriptionManager != null) {
                    val subs = subscriptionManager.activeSubscriptionInfoList
                    if (subs != null) {
                        for (info in subs) {
                            val tm = if (info == null) null
                            else telephonyManager.createForSubscriptionId(info.subscriptionId)

                            if (tm != null) {
                                // The first matching subscription wins because of the break. On O
                                // and later, a match is a subscription whose manager reports data
                                // enabled, so with SIMs 1 and 2 and data on only SIM 2, SIM 2 is
                                // picked. Before O, a match is the subscription whose id equals
                                // the default data subscription id.
                                if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.isDataEnabled
                                    else (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        SubscriptionManager.getDefaultDataSubscriptionId() else 0) ==
                                    info.subscriptionId
                                ) {
                                    primaryTm = tm
                                    break
                                }
                            }
                        }
                    }
                }
            }

            if (primaryTm != null) {
                telephonyManager = primaryTm
            }
        }

        val wifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val deviceApi = DeviceApi.getInstance()
        val nrMatcher = NrStateMatcher(deviceApi)
        val initialState = NetworkUiState()
        // A second PermissionChecker with its own DeviceSdk is passed to the LiveData, apart from
        // permissionChecker.
        val checker = PermissionChecker(ctx, DeviceSdk())

        // The LiveData receives the TelephonyManager chosen above, along with the Wi-Fi and
        // connectivity managers. onCreateView starts observing it.
        networkState = NetworkStateLiveData(
            ctx,
            telephonyManager,
            connectivityManager,
            wifiManager,
            nrMatcher,
            deviceApi,
            initialState,
            checker
        )

        animationHelper = ViewAnimator(requireContext())

        accelerateInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()

        // The listener is set before initialize so that no engine callback fires without a
        // receiver. onDestroy clears the listener and shuts the engine down.
        getEngine()?.setListener(TestStateCallback(this))
        getEngine()?.initialize(context)
    }

    /**
     * Empties a gauge and hides it at the bottom centre. With screenHeight 1920, a 300 px circle,
     * a 60 px label and defaultMargin 16, y = 1920 - 300 - 60 - 24 = 1536. Colour and label grade
     * return to POOR.
     */
    fun resetCircle(circle: Circle, label: CircularTextView) {
        circle.value = 0f
        circle.alpha = 0f
        circle.x = ((screenWidth / 2) - (circle.width / 2)).toFloat()
        circle.y = screenHeight - circle.height - label.height - (defaultMargin * 1.5f)
        circle.color = poorColor

        label.alpha = 0f
        label.x = ((screenWidth / 2) - (label.width / 2)).toFloat()
        label.setPerformance(PerformanceGrade.POOR)
    }

    /**
     * Only sets the offsets and makes the circle visible; animateCircleIn does the movement.
     */
    fun moveCircle(circle: Circle, translationX: Float, translationY: Float) {
        circle.alpha = 1f
        circle.translationX = translationX
        circle.translationY = translationY
    }

    /**
     * The meteor is hidden but restarted, so its animation keeps running until a phase fades it
     * in. Colour, gradient and value return to their starting state.
     */
    fun resetMeteor(meteor: Meteor) {
        meteor.alpha = 0f
        meteor.color = poorColor
        meteor.gradientColor = poorColor
        meteor.setValue(1)
        meteor.reset()
        meteor.start()
    }

    /**
     * The host context is cast to FragmentHost without a check, so a host that does not implement
     * it throws here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_speedtest, container, false)
        (context as FragmentHost).onFragmentCreated(this)

        displayMetrics = DisplayMetrics()
        // The metrics have to be filled before setupAppList below reads widthPixels.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        isRtl = SupportUtils.isRtl(requireContext())

        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        defaultMargin = requireContext().resources.getDimension(R.dimen.default_margin)

        startButton = view.findViewById(R.id.btStartTest)
        startButton.setOnClickListener(StartButtonClickListener(this))
        centerGuideline = view.findViewById(R.id.centerGuideline)

        startAgainButton = view.findViewById(R.id.btStartTestAgain)
        // Start-again stays invisible and unclickable until a result is shown.
        startAgainButton.alpha = 0f
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false
        startAgainButton.setOnClickListener(StartClickListener(this))

        appRecyclerView = view.findViewById(R.id.recyclerView)
        connectionTypeText = view.findViewById(R.id.connectionTypeTextView)
        connectedToText = view.findViewById(R.id.connectedToTextView)
        connectedToText.alpha = 0f
        connectionTypeText.alpha = 0f
        initialTextX = connectedToText.x

        addMoreButton = view.findViewById(R.id.btAddMore)
        addMoreButton.setOnClickListener(AddMoreClickListener(this))

        pingCircle = view.findViewById(R.id.circlePing)
        downloadCircle = view.findViewById(R.id.circleDownload)
        uploadCircle = view.findViewById(R.id.circleUpload)

        pingLabel = view.findViewById(R.id.labelPing)
        downloadLabel = view.findViewById(R.id.labelDownload)
        uploadLabel = view.findViewById(R.id.labelUpload)

        introPingCircle = view.findViewById(R.id.introCirclePing)
        introDownloadCircle = view.findViewById(R.id.introCircleDownload)
        introUploadCircle = view.findViewById(R.id.introCircleUpload)

        speedTestCard = view.findViewById(R.id.cardSpeedTest)

        closeCardButton = view.findViewById(R.id.rlButtonCloseCard)
        closeCardButton.isEnabled = false
        closeCardButton.setOnClickListener(ResetClickListener(this))

        resultHeader = view.findViewById(R.id.layoutResultHeader)
        headerLayout = view.findViewById(R.id.layoutHeader)
        appsDivider = view.findViewById(R.id.appsDivider)

        refreshLayout = view.findViewById(R.id.layoutRefreshTest)
        view.findViewById<View>(R.id.btnRefreshTest).setOnClickListener(RetryClickListener(this))

        pingMeteor = view.findViewById(R.id.pingMeteor)
        downloadMeteor = view.findViewById(R.id.downloadMeteor)
        uploadMeteor = view.findViewById(R.id.uploadMeteor)

        progressBar = view.findViewById(R.id.pbSpeedTest)

        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // No rows are prefetched, and the list starts at its first row.
        layoutManager.initialPrefetchItemCount = 0
        layoutManager.scrollToPosition(0)

        appRecyclerView.layoutManager = layoutManager
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter's contents
        // change.
        appRecyclerView.setHasFixedSize(true)

        speedTestCard.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this))

        // This needs appRecyclerView and displayMetrics, which are both assigned above.
        setupAppList()

        appRecyclerView.itemAnimator = DefaultItemAnimator()

        val hostContext = context
        if (hostContext is SpeedTestHost) {
            host = hostContext
        }
        if (context is TestCompletionListener) {
            testListener = context as TestCompletionListener
        }

        poorColor = ColorResolver.INSTANCE.getColorPoor()

        // AsyncTask.execute(Runnable) uses the default serial executor, so this runnable is queued
        // behind the AppLoadTask that setupAppList started above.
        AsyncTask.execute(DataLoadRunnable(this))

        val swipeEnabled = AppPreferences.getInstance().isSwipeEnabled()
        val activityAny = activity
        if (activityAny is MainActivity) {
            activityAny.setPagingEnabled(swipeEnabled)
        }

        // Observing with viewLifecycleOwner ties delivery to the view. A value already held by the
        // LiveData reaches the observer as soon as the view is started.
        networkState!!.observe(viewLifecycleOwner, networkStateObserver)

        return view
    }

    /**
     * Returns the screen to its pre-test layout. The gauges are hidden at the bottom centre, the
     * ping meteor sits off the right edge at a third of the height, the download meteor 300 px
     * above the top and the upload meteor at the bottom. The progress bar is empty and
     * transparent, and the headers, list and divider are hidden one screen width to the right.
     */
    fun resetTestViews() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        setActionBarTitle(getString(R.string.app_name))

        resetCircle(pingCircle, pingLabel)
        resetCircle(downloadCircle, downloadLabel)
        resetCircle(uploadCircle, uploadLabel)

        resetMeteor(pingMeteor)
        pingMeteor.x = screenWidth.toFloat()
        pingMeteor.y = (screenHeight / 3).toFloat()

        resetMeteor(downloadMeteor)
        downloadMeteor.y = -300f

        resetMeteor(uploadMeteor)
        uploadMeteor.y = (screenHeight - uploadMeteor.height).toFloat()

        poorColor = ColorResolver.INSTANCE.getColorPoor()
        currentColor = ColorResolver.INSTANCE.getColorPoor()
        performanceLevel = PerformanceGrade.POOR

        progressBar.progress = 0
        progressBar.alpha = 0f
        progressBar.visibility = View.VISIBLE
        progressBar.setColor(poorColor)
        progressBar.indeterminateDrawable.setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP)

        resultHeader.alpha = 0f

        // The start-again offset flips sign with layout direction. With a 48 px margin it is -48
        // in left-to-right layouts and +48 in right-to-left ones. The button is opaque here but
        // stays disabled.
        val translationX = if (isRtl) buttonRightMargin else -buttonRightMargin
        startAgainButton.translationX = translationX
        startAgainButton.alpha = 1.0f
        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false

        headerLayout.alpha = 0f
        headerLayout.x = screenWidth.toFloat()

        appRecyclerView.alpha = 0f
        appRecyclerView.x = screenWidth.toFloat()

        appsDivider!!.alpha = 0f
        appsDivider!!.x = screenWidth.toFloat()

        refreshLayout.visibility = View.GONE
        refreshLayout.translationX = 0f
    }

    override fun onDestroy() {
        // The tick loop and every pending start, reset and progress step are dropped before the
        // engine is shut down so none touches views that are being destroyed. A RemoteException
        // from shutdown is logged, and view teardown still continues.
        handler.removeCallbacksAndMessages(null)

        try {
            getEngine()?.let { tester ->
                tester.setListener(null)
                tester.shutdown(context)
            }
        } catch (error: RemoteException) {
            SupportUtils.logException("SpeedtestFragment", error)
        }

        super.onDestroy()
    }

    /**
     * PingSlideRunnable is queued on the handler, so it runs after this method has redrawn the
     * download gauge and revealed it.
     */
    fun showDownloadResult() {
        handler.post(PingSlideRunnable(this))
        updateDownloadView()
        downloadCircle.alpha = 1f
        downloadLabel.alpha = 1f
    }

    /**
     * The flag is set on the activity window, so it lasts only while that window shows. No
     * activity or no window means no change.
     */
    fun setKeepScreenOn(keepOn: Boolean) {
        val activity = activity
        if (activity != null) {
            val window: Window? = activity.window
            if (window != null) {
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    /**
     * requireActivity throws once the fragment is detached, and the cast throws for a
     * non-AppCompat activity. A missing action bar is skipped.
     */
    fun setActionBarTitle(title: String) {
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        supportActionBar?.title = title
    }

    /**
     * Each call builds a new adapter and replaces the old one, then fills it asynchronously
     * through AppLoadTask. A row click opens AppPerformanceActivity with the row position under
     * "extra_item_nr".
     */
    fun setupAppList() {
        appAdapter = AppListAdapter(
            R.layout.fragment_speedtest_app_row,
            requireContext(),
            displayMetrics!!.widthPixels
        )

        appRecyclerView.adapter = appAdapter

        appAdapter!!.clickListener = object : AppListAdapter.AppClickListener { override fun onAppClicked(position: Int) = startActivity(Intent(requireContext(), AppPerformanceActivity::class.java).putExtra("extra_item_nr", position)) }

        // The long-click listener overrides nothing, so only the interface's own defaults apply.
        appAdapter!!.longClickListener = object : AppListAdapter.AppLongClickListener {}

        // The task keeps only a weak reference, so a fragment that is gone when loading ends drops
        // the rows.
        AppLoadTask(this).execute()
    }

    /**
     * True when runtime permissions apply and hasPermissions rejects the set of coarse location,
     * fine location and phone state.
     */
    fun needsPermissionRequest(): Boolean {
        return permissionStatus!!.supportsRuntimePermissions() && !permissionChecker!!.hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * The flag records that the phone-state permission was asked for. The method returns true only
     * when runtime permissions apply, that permission is still missing and it was not asked for yet.
     */
    fun markPermissionRequested(): Boolean {
        // For example, with the permission missing, the first call stores the flag and returns
        // true, and every later call returns false, so the prompt appears at most once per
        // install.
        if (permissionStatus!!.supportsRuntimePermissions() && !permissionChecker!!.hasPhoneStatePermission() && !AppPreferences.getInstance().getPreferences().getBoolean("pref_has_user_been_asked_to_grant_read_phone_state", false)) {
            AppPreferences.getInstance().getPreferences().edit()
                .putBoolean("pref_has_user_been_asked_to_grant_read_phone_state", true)
                .apply()
            return true
        }
        return false
    }

    /**
     * The tip callback is stored as the helper's pendingAction and runs at once if the helper is
     * ready; otherwise it is left on the helper.
     */
    fun showAppsMonsterDialog() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        val helper = monsterDialogHelper!!
        val callback = object : DialogCallback {
            override fun showTip() {
                if (monsterDialog == null) {
                    monsterDialog = DataHelper(monsterDialogHelper)
                }

                monsterDialog!!.setPositiveButton(
                    getString(R.string.got_it),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The got-it tap records this tip as shown and turns monster tips off
                            // if they are on.
                            AppPreferences.getInstance().markShown("pref_monster_dialog_apps")
                            if (AppPreferences.getInstance().isMonsterEnabled()) {
                                AppPreferences.getInstance().setMonsterEnabled(false)
                            }
                        }
                    }
                )

                val recyclerView: ViewGroup? = appRecyclerView
                // The tip is shown only over a fully visible list. At the 0.2 alpha used during a
                // test, or at 0 after a reset, nothing is shown.
                if (recyclerView != null && recyclerView.alpha == 1f) {
                    // The title and message travel in the list's tag and are read back below when
                    // the extension opens.
                    appRecyclerView.tag = MonsterDialogText(
                        getString(R.string.monster_dialog_app_performance_title),
                        getString(R.string.monster_dialog_app_performance_message)
                    )

                    val dialog = monsterDialog!!
                    val anchorView: View? = appRecyclerView

                    val infoView = LayoutInflater.from(Application.getContext())
                        .inflate(R.layout.monster_extension_dialog_legend, null)

                    val awesomeText = infoView.findViewById<CircularTextView>(R.id.awesomeLegend)
                    awesomeText.setTextColor(ColorResolver.INSTANCE.getColorAwesomeText())

                    val views: Array<View?> = arrayOf(infoView)
                    // The extension opens only when the helper is ready, the anchor exists, the
                    // extension preference is on and the dialog has a view.
                    if (dialog.animatedView.isReady &&
                        anchorView != null &&
                        AppPreferences.getInstance().isDialogExtensionEnabled() &&
                        dialog.dialogView != null
                    ) {
                        dialog.prepare()
                        dialog.extensionLayout = dialog.rootView.findViewById<LinearLayout>(R.id.layoutExtension)

                        for (v in views) {
                            if (v != null) {
                                dialog.views.add(v)
                                dialog.extensionLayout!!.addView(v)
                            }
                        }

                        val tag = anchorView.tag
                        if (tag is MonsterDialogText) {
                            dialog.dialogView!!.visibility = View.VISIBLE
                            dialog.anchorView = anchorView
                            dialog.title = tag.title
                            dialog.message = tag.message
                            dialog.showExtension(0)
                        }
                    }
                }
            }
        }

        helper.pendingAction = callback
        if (helper.isReady) {
            callback.showTip()
        }
    }

    /**
     * The start button's visibility picks the mode. On the intro, the permission prompt comes
     * first when needed, then the run-test tip if it has not been shown. On the results screen,
     * the apps tip appears when the list is visible; otherwise only a plain got-it button is set.
     */
    fun showStartDialogs() {
        if (startButton.visibility == View.VISIBLE) {
            // Short-circuit evaluation means the asked flag is written only when permissions are
            // actually missing.
            if (needsPermissionRequest() && markPermissionRequested()) {
                showPermissionDialog()
            } else if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                if (AppPreferences.getInstance().isMonsterEnabled()) {
                    showSpeedTestDialog()
                } else {
                    monsterDialogHelper?.hide()
                }
            }
        } else {
            val recyclerView: ViewGroup? = appRecyclerView
            if (recyclerView != null && recyclerView.alpha == 1f) {
                if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false)) {
                    if (AppPreferences.getInstance().isMonsterEnabled()) {
                        showAppsMonsterDialog()
                    } else {
                        monsterDialogHelper?.hide()
                    }
                }
            } else {
                if (monsterDialog == null) {
                    monsterDialog = DataHelper(monsterDialogHelper)
                }
                monsterDialog!!.setPositiveButton(getString(R.string.got_it), null)
            }
        }
    }

    /**
     * Got-it brings the helper back and then asks for the location and phone-state permissions
     * with request code 1.
     */
    fun showPermissionDialog() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        val helper = monsterDialogHelper!!
        val callback = object : DialogCallback {
            override fun showTip() {
                if (monsterDialog == null) {
                    monsterDialog = DataHelper(monsterDialogHelper)
                }

                monsterDialog!!.setPositiveButton(
                    getString(R.string.got_it),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            monsterDialogHelper?.let { dialogHelper ->
                                if (dialogHelper.isExpanded()) {
                                    dialogHelper.show()
                                } else {
                                    dialogHelper.showIntro()
                                }
                            }

                            if (permissionStatus!!.supportsRuntimePermissions()) {
                                val perms = ArrayList<String>()
                                perms.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                                perms.add(Manifest.permission.ACCESS_FINE_LOCATION)
                                perms.add(Manifest.permission.READ_PHONE_STATE)
                                // requestPermissions is called on the activity, so the result
                                // arrives in the activity's callback, not in this fragment.
                                requireActivity().requestPermissions(perms.toTypedArray(), 1)
                            }
                        }
                    }
                )

                monsterDialog!!.show(
                    getString(R.string.speed_test_dialog_button_text),
                    getString(R.string.speed_test_dialog_message_text),
                    1
                )
            }
        }

        helper.pendingAction = callback
        if (helper.isReady) {
            callback.showTip()
        }
    }

    /**
     * Got-it here records the run-test tip as shown, turns monster tips off everywhere and logs
     * that choice to analytics.
     */
    fun showSpeedTestDialog() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        val helper = monsterDialogHelper!!
        val callback = object : DialogCallback {
            override fun showTip() {
                if (monsterDialog == null) {
                    monsterDialog = DataHelper(monsterDialogHelper)
                }

                monsterDialog!!.setPositiveButton(
                    getString(R.string.got_it),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AppPreferences.getInstance().markShown("pref_monster_dialog_run_speedtest")
                            AppPreferences.getInstance().setMonsterEnabled(false)
                            Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_auto_tips_turned_off", "start_test_dialog")

                            monsterDialogHelper?.let { dialogHelper ->
                                if (dialogHelper.isExpanded()) {
                                    dialogHelper.show()
                                } else {
                                    dialogHelper.showIntro()
                                }
                            }
                        }
                    }
                )

                monsterDialog!!.show(
                    getString(R.string.monster_dialog_title_speedtest),
                    getString(R.string.monster_dialog_message_speedtest),
                    0
                )
            }
        }

        helper.pendingAction = callback
        if (helper.isReady) {
            callback.showTip()
        }
    }

    /**
     * A pending run is dropped before the new duration is stored. The runnable reads the duration
     * only when it fires 50 ms later, so calls of 500 and then 800 ms within that window give one
     * 800 ms animation.
     */
    fun scheduleProgressAnimation(durationMs: Long) {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        handler.removeCallbacks(progressAnimationRunnable)
        progressAnimationRunnable.durationMillis = durationMs
        handler.postDelayed(progressAnimationRunnable, 50)
    }

    /** The progress bar back to empty, before the upload phase fills it again. */
    fun resetGauge() {
        // cancel leaves the bar at its current value, so progress is set to 0 afterwards.
        handler.removeCallbacks(progressAnimationRunnable)
        progressAnimator?.cancel()
        progressBar.progress = 0
    }

    /** The gauges and grades show the finished test's values. */
    fun updateFinalValues() {
        // The order decides which grade stays in performanceLevel and currentColor: the upload
        // grade, computed last.
        updatePingView()
        updateDownloadView()
        updateUploadView()
    }

    /** The result card's close button shows with the result. */
    fun setResultsVisible(visible: Boolean) {
        closeCardButton.alpha = if (visible) 1f else 0f
        closeCardButton.isEnabled = visible
    }

    /** While a test runs, the tabs and the drawer stay put and the screen stays on. */
    fun setTestRunning(running: Boolean) {
        setNavigationEnabled(!running)
        setKeepScreenOn(running)
    }

    /**
     * Each resume marks the app as launched, takes the dialog manager from MainActivity (any other
     * activity throws here) and, once a test result exists, reloads all saved results into the
     * list.
     */
    override fun onResume() {
        super.onResume()

        val currentTimeMillis = System.currentTimeMillis()
        // The first start's time is stored once; later resumes keep it.
        if (!AppPreferences.getInstance().getPreferences().contains("pref_first_start_time"))
            AppPreferences.getInstance().getPreferences().edit().putLong("pref_first_start_time", currentTimeMillis).apply()
        // Written on every resume, unlike the first-start time above.
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_is_first_time_launch", false).apply()

        monsterDialogHelper = (requireActivity() as MainActivity).dialogManager

        if (testResult != null) {
            appAdapter!!.savedResults = SpeedTestDatabase.getInstance(requireContext()).speedTestDao().getAllResults()
            appAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Starts a test. A warning about data usage may come first and end the call. Otherwise
     * navigation is locked, the card or gauges animate, and 800 ms later the engine starts and the
     * gauges are set up.
     */
    fun runSpeedTest() {
        // The heavy-use check counts results stored during the last hour.
        val oneHourAgo = System.currentTimeMillis() - TimeRange.HOUR.lengthMillis
        val recentResults = SpeedTestDatabase.getInstance(requireContext()).speedTestDao().getSince(oneHourAgo)

        // The warning needs three things: it was not shown to this instance, it was not dismissed
        // for good, and at least five tests ran in the last hour.
        if (!dataUsageDialogShown &&
            !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_data_usage", false) &&
            recentResults.size >= 5
        ) {
            val ctx = requireContext()
            // Warn about data usage only while on a mobile connection
            val cmgr = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            var isMobileConnected = false
            if (cmgr != null) {
                val netInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (netInfo != null && netInfo.isConnected) {
                    isMobileConnected = true
                }
            }

            // On Wi-Fi or with no mobile connection, the warning is skipped and the test starts
            // below.
            if (isMobileConnected) {
                dataUsageDialogShown = true

                val inflater = Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val contentView = inflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null)
                val dontShowAgainCheckBox = contentView.findViewById<CheckBox>(R.id.cbDontShowAgain)

                if (monsterDialog == null) {
                    monsterDialog = DataHelper(monsterDialogHelper)
                }

                // The warning returns before any start step, so what happens next is left to the
                // two button listeners.
                monsterDialog!!.setPositiveButton(
                    resources.getString(R.string.got_it),
                    GotItClickListener(this, dontShowAgainCheckBox)
                )

                monsterDialog!!.setNegativeButton(
                    getString(R.string.data_usage_button_secondary),
                    DataUsageClickListener(this, dontShowAgainCheckBox)
                )

                monsterDialog!!.showWithContent(
                    getString(R.string.data_usage_title),
                    getString(R.string.data_usage_explanation),
                    contentView
                )

                return
            }
        }

        // The helper's intro is shown 300 ms later, after the start animations have begun.
        if (monsterDialogHelper != null) {
            handler.postDelayed(
                object : Runnable {
                    override fun run() {
                        monsterDialogHelper!!.showIntro()
                    }
                },
                300
            )
        }

        // This matches setTestRunning(true): tabs and drawer are locked and the screen stays on.
        setNavigationEnabled(false)
        setKeepScreenOn(true)

        startAgainButton.isEnabled = false
        startAgainButton.isClickable = false

        // The first run moves from the intro to the card. A repeat run clears the previous result
        // off screen instead.
        if (isFirstRun) {
            isFirstRun = false
            startButton.visibility = View.GONE

            animateStatsIn()

            introPingCircle.alpha = 0f
            introDownloadCircle.alpha = 0f
            introUploadCircle.alpha = 0f

            speedTestCard.visibility = View.VISIBLE

            // The card rises from the offset left by resetToStart, or from its layout position, to
            // 0 over 800 ms.
            speedTestCard.animate().translationY(0f).setDuration(800).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            }).start()
        } else {
            // A repeat run slides the gauges, list, refresh row and start-again button right by a
            // screen width, with staggered values for each view. With a width of 1080, the ping
            // circle's target is 1080 and the download circle's is 1070.
            val width = screenWidth
            val offset = width.toFloat()
            val animator = animationHelper!!

            animator.animate(pingCircle, offset, pingCircle.y, 20, 100, null, accelerateInterpolator)
            animator.animate(uploadCircle, uploadCircle.x + offset, uploadCircle.y, 120, 200, null, accelerateInterpolator)
            animator.animate(downloadCircle, (width - 10).toFloat(), downloadCircle.y, 220, 300, null, decelerateInterpolator)
            animator.animate(appRecyclerView, appRecyclerView.x + offset, appRecyclerView.y, 20, 500, null, accelerateInterpolator)
            animator.animate(refreshLayout, refreshLayout.x + offset, refreshLayout.y, 20, 500, null, accelerateInterpolator)

            animator.animate(
                startAgainButton,
                (screenWidth - startAgainButton.width / 2).toFloat(),
                startAgainButton.y,
                20,
                360,
                null,
                decelerateInterpolator
            )

            animateAlpha(headerLayout, 0f, 360, 20)
            animateAlpha(appsDivider!!, 0f, 360, 20)
            animateAlpha(startAgainButton, 0f, 360, 20)
            animateAlpha(appRecyclerView, 0.2f, 500, 20)

            animateStatsIn()
        }

        // The start waits 800 ms, the length of the first-run card animation.
        handler.postDelayed(
            Runnable {
                Analytics.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    "run_speedtest",
                    try {
                        // The context is read with !!, so a detached fragment throws here, and the
                        // catch logs it as "NONE". A missing connectivity manager gives an empty
                        // string.
                        val connectivity = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        if (connectivity != null) {
                            val activeNetwork = connectivity.activeNetworkInfo
                            if (activeNetwork != null) activeNetwork.typeName else "NONE"
                        } else {
                            ""
                        }
                    } catch (npe: NullPointerException) {
                        SupportUtils.logException("SpeedtestFragment", npe)
                        "NONE"
                    }
                )

                // When the engine refuses to start, the error is shown, the UI is reset and
                // nothing below runs.
                if (getEngine()?.start() != true) {
                    Snackbar.make(requireView(), R.string.speed_test_error_message, Snackbar.LENGTH_LONG).show()
                    resetToStart()
                    return@Runnable
                }

                // Listeners hear about the test only after the engine has accepted the start.
                testListener?.onTestStarted()

                if (Utils.isFragmentAlive(this)) {
                    // The ping gauge runs from the AWESOME latency to the POOR latency. For
                    // example, POOR 150 and AWESOME 20 give a maximum of 130 with 20 stored as the
                    // awesome mark. An AWESOME minDownload of 50000 gives a download maximum of
                    // 50.
                    maxPingValue = performanceRater!!
                        .requirementFor(PerformanceGrade.POOR)
                        .maxLatency
                        .toInt()

                    awesomePingValue = performanceRater!!
                        .requirementFor(PerformanceGrade.AWESOME)
                        .maxLatency
                        .toInt()

                    pingCircle.setMaxValue((maxPingValue - awesomePingValue).toFloat())
                    pingCircle.maxAwesomePingValue = awesomePingValue.toFloat()

                    maxDownloadValue = (performanceRater!!
                        .requirementFor(PerformanceGrade.AWESOME)
                        .minDownload / 1000)
                        .toInt()
                    downloadCircle.setMaxValue(maxDownloadValue.toFloat())

                    maxUploadValue = (performanceRater!!
                        .requirementFor(PerformanceGrade.AWESOME)
                        .minUpload / 1000)
                        .toInt()
                    uploadCircle.setMaxValue(maxUploadValue.toFloat())
                }

                // Clears the previous run's views after the maxima are set; the resume path below
                // may redraw some of them.
                resetTestViews()

                // Resume the views of a test that is already running
                val saved = KoinJavaComponent.get(SpeedTestRepository::class.java)
                // The last phase is the latest one with a positive duration. For example,
                // uploadTestDuration 0 and downloadTestDuration 3000 mean DOWNLOAD: the download
                // meteor is shown and the ping and download gauges are drawn. The tick loop then
                // resumes after 1034 ms, and startPingTest is not called.
                if (saved.isActive()) {
                    val result = saved.currentResult
                    if (result != null) {
                        testResult = SpeedTestResultModel(result)

                        val last: SpeedTestConfig.TestType = when {
                            result.uploadTestDuration > 0 -> SpeedTestConfig.TestType.UPLOAD
                            result.downloadTestDuration > 0 -> SpeedTestConfig.TestType.DOWNLOAD
                            else -> SpeedTestConfig.TestType.PING
                        }

                        pingMeteor.alpha = 0f
                        downloadMeteor.alpha = 0f
                        uploadMeteor.alpha = 0f

                        if (last == SpeedTestConfig.TestType.PING) {
                            pingMeteor.alpha = 1f
                        } else if (last == SpeedTestConfig.TestType.DOWNLOAD) {
                            downloadMeteor.alpha = 1f
                        } else {
                            uploadMeteor.alpha = 1f
                        }

                        updatePingView()
                        pingCircle.alpha = 1f
                        pingLabel.alpha = 1f

                        if (last == SpeedTestConfig.TestType.DOWNLOAD) {
                            showDownloadResult()
                        } else if (last == SpeedTestConfig.TestType.UPLOAD) {
                            showDownloadResult()
                            moveDownloadAndLabel()
                            updateUploadView()
                            uploadCircle.alpha = 1f
                            uploadLabel.alpha = 1f
                        }

                        handler.postDelayed(phaseTickRunnable, 1034)
                    } else {
                        startPingTest()
                    }
                } else {
                    startPingTest()
                }

                // The bar shows in the POOR colour and stays indeterminate while ping runs.
                progressBar.alpha = 1f
                progressBar.setColor(poorColor)
                progressBar.progress = 0
                progressBar.isIndeterminate = true

                progressBar.progress = 2000
            },
            800
        )
    }

    /**
     * Centres a gauge vertically between the result header's bottom and the guideline. With the
     * header at y 100 and 200 px tall, and the guideline at 900, the midpoint is 600, so a 200 px
     * circle goes to 500, over 600 ms.
     */
    fun animateCircleUp(circle: Circle, delay: Int) {
        val animator = ViewAnimator(requireContext())
        val topBound = resultHeader.y + resultHeader.height
        val bottomBound = centerGuideline!!.y
        val midpoint = bottomBound - ((bottomBound - topBound) / 2.0f)
        val targetY = midpoint - (circle.height / 2)

        animator.animateCircle(circle, circle.x, targetY, delay, 600)
    }

    /**
     * Moves a circle to the exact screen centre after the given delay. On Lollipop and later it
     * uses the platform's decelerate_cubic curve.
     */
    fun animateCircleIn(circle: Circle, delay: Int, duration: Int) {
        val animator = ViewAnimator(requireContext())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator.interpolator =
                AnimationUtils.loadInterpolator(requireContext(), android.R.interpolator.decelerate_cubic)
        } else {
            animator.interpolator = DecelerateInterpolator()
        }

        animator.animateCircle(
            circle,
            ((screenWidth / 2) - (circle.width / 2)).toFloat(),
            ((screenHeight / 2) - (circle.height / 2)).toFloat(),
            delay,
            duration
        )
    }

    /**
     * Draws the download gauge from testResult, grades the speed and animates the circle, label,
     * meteor and progress bar toward the grade colour. Unlike the other two update methods, it
     * catches every Exception.
     */
    fun updateDownloadView() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        try {
            var downloadSpeed = testResult!!.downloadSpeed
            // A negative speed is drawn and graded as 0.
            if (downloadSpeed < 0) {
                downloadSpeed = 0
            }

            Utils.updateSpeedCircle(Application.getContext(), downloadCircle, maxDownloadValue.toFloat(), downloadSpeed, true)

            val grade: PerformanceGrade = performanceRater!!.gradeForValue(downloadSpeed, PerformanceRequirement.MetricType.DOWNLOAD)
            performanceLevel = grade
            currentColor = ColorResolver.INSTANCE.getColorForPerformance(grade)

            downloadCircle.animateColor(currentColor, 100)
            downloadLabel.setPerformance(performanceRater!!.gradeForValue(downloadSpeed, PerformanceRequirement.MetricType.DOWNLOAD))

            downloadMeteor.animateToColor(currentColor)
            // The bar's colour shift takes 900 ms here, compared with the 30 ms used during ping.
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateToColor(currentColor)
        } catch (e: Exception) {
            SupportUtils.logException("SpeedtestFragment", e)
        }
    }

    /**
     * Draws the ping gauge from minMedianLatency. During PING_RUNNING the tick calls this before
     * updateDownloadView, so the download grade ends up in performanceLevel and currentColor.
     */
    fun updatePingView() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        try {
            var avgLatency = testResult!!.minMedianLatency
            if (avgLatency < 0) {
                avgLatency = 0
            }

            pingCircle.animateValue(avgLatency.toFloat())
            pingCircle.setColorChangeAnimationTime(30)

            val grade: PerformanceGrade = performanceRater!!.gradeForValue(
                avgLatency,
                PerformanceRequirement.MetricType.LATENCY
            )
            performanceLevel = grade
            currentColor = ColorResolver.INSTANCE.getColorForPerformance(grade)

            pingCircle.animateColor(currentColor, pingCircle.colorChangeAnimationTime)
            pingLabel.setPerformance(performanceRater!!.gradeForValue(avgLatency, PerformanceRequirement.MetricType.LATENCY))

            pingMeteor.setColorAnimationTime(30)
            pingMeteor.animateToColor(currentColor)

            progressBar.setColorChangeAnimationDuration(30)
            // Ping tints the indeterminate drawable directly, because runSpeedTest leaves the bar
            // indeterminate during this phase.
            progressBar.indeterminateDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP)
        } catch (e: Resources.NotFoundException) {
            SupportUtils.logException("SpeedtestFragment", e)
        } catch (e: NullPointerException) {
            SupportUtils.logException("SpeedtestFragment", e)
        } catch (e: IllegalArgumentException) {
            SupportUtils.logException("SpeedtestFragment", e)
        }
    }

    /**
     * Draws the upload gauge in the same way as download, from uploadSpeed against maxUploadValue,
     * with a negative speed shown as 0.
     */
    fun updateUploadView() {
        if (!Utils.isFragmentAlive(this)) {
            return
        }

        try {
            var uploadSpeed = testResult!!.uploadSpeed
            if (uploadSpeed < 0) {
                uploadSpeed = 0
            }

            Utils.updateSpeedCircle(Application.getContext(), uploadCircle, maxUploadValue.toFloat(), uploadSpeed, true)

            val grade: PerformanceGrade = performanceRater!!.gradeForValue(uploadSpeed, PerformanceRequirement.MetricType.UPLOAD)
            performanceLevel = grade
            currentColor = ColorResolver.INSTANCE.getColorForPerformance(grade)

            uploadCircle.animateColor(currentColor, 100)
            uploadLabel.setPerformance(performanceRater!!.gradeForValue(uploadSpeed, PerformanceRequirement.MetricType.UPLOAD))

            uploadMeteor.animateToColor(currentColor)
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateToColor(currentColor)
        } catch (e: Resources.NotFoundException) {
            SupportUtils.logException("SpeedtestFragment", e)
        } catch (e: NullPointerException) {
            SupportUtils.logException("SpeedtestFragment", e)
        } catch (e: IllegalArgumentException) {
            SupportUtils.logException("SpeedtestFragment", e)
        }
    }

    /**
     * Gathers the non-null results from the repository's matched entries on a background thread
     * and hands them to the adapter on the main thread. Fewer than six results get one plain Any()
     * row added: four results make five rows, while six or more get none.
     */
    class AppLoadTask(fragment: SpeedTestFragment) : AsyncTask<Void, Void, Any>() {
        val fragmentRef = WeakReference(fragment)

        override fun doInBackground(vararg params: Void?): Any {
            val results = ArrayList<Any>()

            Application.getTestRepository().getMatchedResults().forEach { entry ->
                val result = entry?.result
                if (result != null) {
                    results.add(result)
                }
            }

            // Placeholder row when only a few apps have results
            if (results.size < 6) {
                results.add(Any())
            }

            return results
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)

            val fragment = fragmentRef.get()
            if (fragment != null) {
                // The rows go to whichever adapter the fragment holds when the task finishes. The
                // result is cast to a list without a type check.
                fragment.appAdapter!!.apps = result as List<Any>?
                fragment.appAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Animates the bar's progress from its current value to 1000 at a constant rate over
     * durationMillis. Starting from 0 with 5000 ms, it gains 200 per second. The new animator
     * replaces the one stored in progressAnimator.
     */
    inner class ProgressAnimationRunnable : Runnable {
        var durationMillis: Long = 0

        override fun run() {
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000)
            progressAnimator!!.setDuration(durationMillis).setInterpolator(LinearInterpolator())
            progressAnimator!!.start()
        }
    }
}
