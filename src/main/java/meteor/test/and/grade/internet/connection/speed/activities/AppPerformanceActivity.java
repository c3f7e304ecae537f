/*
 * Shows, for the latest stored speed test, how well each matched app would perform, with one card
 * per app in a ViewPager. onCreate loads the latest result from the database and the matched apps
 * from the repository, sets up the pager, then calls showPerformance for the start page.
 * showPerformance grades download, upload and latency against that app's requirements and redraws
 * the three circles and their labels. Selecting another page redraws them for the new card. The
 * animated monster view shows tips when the screen resumes or the monster is clicked, and its host
 * and pending action are cleared on pause.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.Analytics;
import app.common.ColorResolver;
import app.common.Utils;
import app.speedtest.model.AppSpeedEntry;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.performance.AppConfig;
import app.speedtest.model.performance.PerformanceGrade;
import app.speedtest.model.performance.PerformanceRequirement;
import app.speedtest.model.performance.PerformanceRequirements;
import app.monster.AnimatedView;
import app.monster.DataHelper;
import meteor.test.and.grade.internet.connection.speed.callback.MonsterHost;
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost;
import app.ui.listeners.AppPerformanceTipDialog;
import app.ui.listeners.AppPerformanceTipScheduler;
import app.speed.ui.AppPerformanceFragment;
import app.ui.listeners.BaseActivity;
import app.util.ErrorLogger;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppPerformanceActivity extends BaseActivity implements MonsterHost, FragmentHost {
    public ViewGroup rootView;

    public ViewPager pager;


    /**
     * Filled in onCreate after the adapter is attached; getCount reports zero while it is still
     * null.
     */
    public List<AppSpeedEntry> results;

    public final Handler uiHandler = new Handler();

    public AnimatedView cardController;

    public SpeedTestResult speedTestResult;

    public Circle downloadCircle;
    public Circle uploadCircle;
    public Circle pingCircle;

    /**
     * A value of -1 means no color has been applied yet. The first showPerformance call sets each
     * color directly, and later calls animate from the current color. Local variables in
     * showPerformance share these names, so the fields only change on that first call.
     */
    public int downloadColor = -1;
    public int uploadColor = -1;
    public int pingColor = -1;

    public CircularTextView downloadTextView;
    public CircularTextView uploadTextView;
    public CircularTextView pingTextView;

    @Override
    public void onFragmentCreated(Fragment fragment) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    public DataHelper navigationHelper;

    /**
     * Expects results and speedTestResult to be loaded; without the app or a test there is
     * nothing to show.
     */
    public final void showPerformance(int position) {
        if (position >= results.size() || speedTestResult == null) {
            return;
        }
        AppSpeedEntry entry = this.results.get(position);
        AppConfig config = entry.result;
        PerformanceRequirements requirements = config.requirements;
        PerformanceGrade grade = PerformanceGrade.AWESOME;
        // The awesome grade's minimum becomes the circle's full-scale value after dividing by
        // 1000, e.g. a minDownload of 25000 gives 25.0.
        float maxDownload = requirements.requirementFor(grade).minDownload / 1000.0F;
        float maxUpload = requirements.requirementFor(grade).minUpload / 1000.0F;
        PerformanceGrade poorPerformance = PerformanceGrade.POOR;
        float poorPingThreshold = requirements.requirementFor(poorPerformance).maxLatency;
        float awesomePingThreshold = requirements.requirementFor(grade).maxLatency;

        // The ping scale spans the gap between the poor and awesome latency limits, e.g. limits of
        // 200 and 50 give a maximum of 150.
        float maxPingValue = poorPingThreshold - awesomePingThreshold;

        pingCircle.setMaxValue(maxPingValue);
        pingCircle.setMaxAwesomePingValue(awesomePingThreshold);

        downloadCircle.setValue(0);
        uploadCircle.setValue(0);
        pingCircle.setValue(10000);

        PerformanceGrade download = speedTestResult == null ? null
                : requirements.gradeForValue(speedTestResult.downloadSpeed, PerformanceRequirement.MetricType.DOWNLOAD);
        PerformanceGrade upload = speedTestResult == null ? null
                : requirements.gradeForValue(speedTestResult.uploadSpeed, PerformanceRequirement.MetricType.UPLOAD);
        // Without a positive latency the ping keeps the poor grade
        PerformanceGrade ping = poorPerformance;
        if (speedTestResult == null) {
            ping = null;
        } else if (speedTestResult.minMedianLatency > 0) {
            ping = requirements.gradeForValue(speedTestResult.minMedianLatency, PerformanceRequirement.MetricType.LATENCY);
        }

        int downloadColor = ColorResolver.INSTANCE.getColorForPerformance(download);
        int uploadColor = ColorResolver.INSTANCE.getColorForPerformance(upload);
        int pingColor = ColorResolver.INSTANCE.getColorForPerformance(ping);

        Utils.updateSpeedCircle(Application.getContext(), downloadCircle, maxDownload, speedTestResult.downloadSpeed, true);
        // Only the first call stores the color in the field. After that the field is no longer -1,
        // so every later page change takes the animated branch.
        if (this.downloadColor == -1) {
            this.downloadColor = downloadColor;
            downloadCircle.setColor(downloadColor);
        } else {
            downloadCircle.setColorChangeAnimationTime(300);
            downloadCircle.animateColor(downloadColor, downloadCircle.colorChangeAnimationTime);
        }
        downloadTextView.setPerformance(download);

        Utils.updateSpeedCircle(Application.getContext(), uploadCircle, maxUpload, speedTestResult.uploadSpeed, true);
        if (this.uploadColor == -1) {
            this.uploadColor = uploadColor;
            uploadCircle.setColor(uploadColor);
        } else {
            uploadCircle.setColorChangeAnimationTime(300);
            uploadCircle.animateColor(uploadColor, uploadCircle.colorChangeAnimationTime);
        }
        uploadTextView.setPerformance(upload);

        // Ping is animated straight to the measured latency, while download and upload go through
        // Utils.updateSpeedCircle scaled by the awesome-grade maximum.
        pingCircle.animateValue(speedTestResult.minMedianLatency);
        if (this.pingColor == -1) {
            this.pingColor = pingColor;
            pingCircle.setColor(pingColor);
        } else {
            pingCircle.setColorChangeAnimationTime(300);
            pingCircle.animateColor(pingColor, pingCircle.colorChangeAnimationTime);
        }
        pingTextView.setPerformance(ping);
    }

    @Override
    public void onMonsterClicked() {
        Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster",
                "show_general_info_dialog");
        AppPerformanceTipDialog tipDialog = new AppPerformanceTipDialog(this);
        // The dialog becomes the controller's pending action and is shown at once only when the
        // controller is already ready.
        cardController.pendingAction = tipDialog;
        if (cardController.ready) {
            tipDialog.showTip();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears DataHelper's static state before the screen closes, on both the transition path
        // and the plain path.
        DataHelper.clear();

        int pos = 0;
        Intent i = getIntent();
        if (i != null) {
            // Without the extra the start page counts as 0, the same default onCreate uses.
            pos = i.getIntExtra("extra_item_nr", 0);
        }

        // Back closes the screen with the return transition when the pager still shows the page it
        // opened on; after a swipe it closes without it.
        if (pos != pager.getCurrentItem()) {
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Content transitions must be requested before setContentView. The enter transition is
        // then held back until the global layout listener below sees the pager laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postponeEnterTransition();
            }
        }

        setContentView(R.layout.activity_app_performance);
        /* Set up the toolbar. */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Support ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);

        downloadTextView = findViewById(R.id.ctvDownload);
        downloadCircle = findViewById(R.id.cDownload);
        uploadTextView = findViewById(R.id.ctvUpload);
        uploadCircle = findViewById(R.id.cUpload);
        pingTextView = findViewById(R.id.ctvPing);
        pingCircle = findViewById(R.id.cPing);
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(this);
        // This may be null when no test is stored, in which case showPerformance returns early and
        // the circles keep their initial state.
        speedTestResult = db.speedTestDao().getLatest();

        pager = findViewById(R.id.pager);
        // The adapter reads results only inside getItem and getCount, so it can be attached before
        // the list is loaded and then refreshed with notifyDataSetChanged.
        CardsPagerAdapter adapter = new CardsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position past the end of the list is logged instead of crashing the page
                // change.
                try {
                    if (results != null && !results.isEmpty()) {
                        Analytics.INSTANCE.trackEvent("app_performance_activity",
                                "scrolled_to_view_performance", results.get(position).result.appName,
                                position);
                        showPerformance(position);
                    }
                } catch (IndexOutOfBoundsException ioobe) {
                    ErrorLogger.logError("AppPerformanceActivity", ioobe);
                }
            }
        });

        // Let the neighbouring cards show at the sides
        pager.setClipToPadding(false);
        int dpValue = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        // getDimension returns pixels. The same value is used as padding on both sides and,
        // negated and doubled, as the page margin; for example, 40 gives padding 40 and a margin
        // of -80.
        pager.setPaddingRelative(dpValue, 0, dpValue, 0);
        pager.setPageMargin(-dpValue * 2);

        // TODO: can there be an Index out of bounds?
        results = Application.getTestRepository().getMatchedResults();
        // The limit is the number of results, so every card's fragment stays alive while swiping
        // and none is recreated.
        pager.setOffscreenPageLimit(results.size());

        // Notify the adapter's observers about the loaded results
        adapter.notifyDataSetChanged();
        int position = 0;
        Intent i = getIntent();
        if (i != null) {
            position = i.getIntExtra("extra_item_nr", 0);
        }
        pager.setCurrentItem(position);
        // The circles are drawn for the start page here, using the same position that
        // onBackPressed later compares with the current page.
        showPerformance(position);

        rootView = findViewById(R.id.activity_app_performance);
        cardController = new AnimatedView();
        // The controller's host is set only in onResume, which runs after this.
        cardController.attachTo(rootView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the postponed transition is started only
                    // once, after the first layout pass.
                    pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPostponedEnterTransition();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cardController != null) {
            // Clearing both on pause keeps a pending tip from acting on this activity while it is
            // in the background; onResume sets both again.
            cardController.host = null;
            cardController.pendingAction = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView and cardController are both set at the end of onCreate, so a non-null rootView
        // means cardController exists.
        if (rootView != null) {
            cardController.host = this;
            AppPerformanceTipScheduler tipScheduler = new AppPerformanceTipScheduler(this);
            cardController.pendingAction = tipScheduler;
            if (cardController.ready) {
                tipScheduler.showTip();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (uiHandler != null) {
            // Drops any queued updateRunnable so the tip is not refreshed after the screen stops.
            uiHandler.removeCallbacks(updateRunnable);
        }

        if (cardController != null) {
            TextView tip = cardController.tipView;
            if (tip != null) {
                // A tip that is still visible is hidden when the screen stops.
                final boolean tipShown = tip.getVisibility() == View.VISIBLE;
                if (tipShown) {
                    cardController.hideTip();
                }
            }
        }
    }

    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            cardController.refreshTip();
        }
    };

    public class CardsPagerAdapter extends FragmentPagerAdapter {
        public CardsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AppPerformanceFragment fragment = new AppPerformanceFragment();
            // Each card gets its app's config and its pager index.
            fragment.performanceReport = results.get(position).result;
            fragment.selectedIndex = position;
            return fragment;
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }
    }
}
