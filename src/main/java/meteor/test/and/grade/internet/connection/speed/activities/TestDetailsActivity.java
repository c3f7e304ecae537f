/*
 * Shows one saved speed test result, loaded from the database by the id in the "SPEEDTEST_ID"
 * intent extra. onCreate reads the result and wraps it in a LivePerformanceUpdater, whose grades,
 * colours and text fill the speed circles, data usage, location, IP and per-app rows. The
 * updater's paused flag also serves as the name-editing mode. If the result has no stored per-app
 * JSON, onCreate builds it from the repository's matched apps, saves it, and then inflates the
 * rows from it. The map is requested in onResume and its manager dropped in onStop; the menu
 * toggles renaming or shares the result as a JPEG, and back returns 1 when the name changed.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.common.Utils;
import meteor.test.and.grade.internet.connection.speed.manager.MapManager;
import app.monster.DataHelper;
import app.share.ShareImageHelper;
import app.speedtest.dao.SpeedTestDao;
import app.speedtest.model.AppSpeedEntry;
import app.speedtest.model.LivePerformanceUpdater;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.performance.AppConfig;
import app.speedtest.model.performance.PerformanceConfigLoader;
import app.speedtest.model.performance.PerformanceGrade;
import app.speedtest.model.performance.PerformanceRequirements;
import app.ui.listeners.BaseActivity;
import app.ui.listeners.RenameEditorActionListener;
import app.ui.listeners.TestDetailsBackListener;
import app.util.ErrorLogger;

import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate from the AWESOME requirement's minimum download and upload divided by 1000,
     * and used as the full-scale value of the download and upload circles; being static, the last
     * value written is shared by all instances.
     */
    public static float awesomeDownloadValue, awesomeUploadValue;

    /**
     * Writes a new test name to the database off the main thread, keyed by the result's resultId;
     * toggleNameEditing builds one per saved rename and runs it on the thread-pool executor.
     */
    public static class NameUpdateTask extends AsyncTask<Void, Void, Void> {
        public final SpeedTestDao repository;
        public final SpeedTestResult speedTestResult;
        public final String testName;

        public NameUpdateTask(SpeedTestDao repo, SpeedTestResult result, String updateName) {
            this.repository = repo;
            this.speedTestResult = result;
            this.testName = updateName;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Nothing is returned, because the caller has already updated the in-memory name and
            // the label.
            repository.updateName(speedTestResult.resultId, testName);
            return null;
        }
    }

    public TextView nameText;
    public EditText nameEdit;
    public TextView timeAgoText;

    public CircularTextView performanceView;

    public View historyLayout;

    public CircularTextView downloadPerformanceView;
    public Circle downloadCircle;
    public CircularTextView uploadPerformanceView;
    public Circle uploadCircle;
    public CircularTextView pingPerformanceView;
    public Circle pingCircle;

    public TextView downloadDataText;
    public TextView uploadDataText;

    public TextView latitudeText;
    public TextView longitudeText;

    public TextView internalIpText;
    public TextView externalIpText;

    public LinearLayout appRowLayout;

    public View noMapText;
    public View mapContainer;
    public SupportMapFragment mapFragment;
    public MapManager mapHelper;

    public LivePerformanceUpdater performanceUpdater;
    public SpeedTestResult speedTestResult;

    /**
     * Becomes true once a rename is saved and is never reset; onBackPressed turns it into result
     * code 1 so the caller can tell a rename happened.
     */
    public boolean nameChanged = false;

    public View testResultLayout;

    /**
     * Switches between editing and showing the test name; leaving edit mode stores the new name.
     */
    public final void toggleNameEditing() {
        // nameEdit is only assigned in onCreate, so a call before that does nothing.
        if (nameEdit == null) {
            return;
        }
        final String nameString = nameEdit.getText().toString();
        // An empty field blocks the toggle in both directions: the mode stays as it is and an
        // error is shown on the field instead.
        if (nameString.isEmpty()) {
            nameEdit.requestFocus();
            nameEdit.setError(getResources().getString(R.string.please_write_something));
            return;
        }

        // The updater's paused flag is the edit-mode flag: true means the EditText is shown and
        // the label hidden. This needs performanceUpdater, which onCreate creates only when an id
        // was passed.
        performanceUpdater.paused = !performanceUpdater.paused;
        nameEdit.setVisibility(performanceUpdater.paused ? View.VISIBLE : View.GONE);
        nameText.setVisibility(performanceUpdater.paused ? View.GONE : View.VISIBLE);

        // The label always takes the field's text, so it already shows the new name when edit mode
        // ends.
        nameText.setText(nameEdit.getText().toString());

        // Leaving edit mode commits the name: the in-memory result is updated at once and the
        // database write runs asynchronously. nameChanged is set without waiting for that write to
        // finish.
        if (!performanceUpdater.paused) {
            if (!nameString.isEmpty()) {
                speedTestResult.name = nameString;
            }

            SpeedTestDao repository = SpeedTestDatabase.getInstance(getApplicationContext()).speedTestDao();
            new NameUpdateTask(repository, speedTestResult, nameString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            nameChanged = true;
        }

        // Entering edit mode focuses the field and opens the keyboard; leaving it closes the
        // keyboard.
        if (performanceUpdater.paused) {
            nameEdit.requestFocus();
            Utils.showKeyboard(nameEdit);
        } else {
            Utils.hideKeyboard(nameEdit);
        }
    }

    /**
     * Decimal megabytes: bytes are divided by 1000 twice, so 2,500,000 bytes gives 2.5 and the
     * text "2.50" followed by the R.string.mb unit. The default locale is used, so the decimal
     * separator can be a comma.
     */
    @SuppressLint("DefaultLocale")
    public final String formatMegabytes(long bytes) {
        final float BYTES_PER_KILOBYTE = 1000;
        float dataUsageMB = bytes / BYTES_PER_KILOBYTE / BYTES_PER_KILOBYTE;
        return (String.format("%.02f %s", dataUsageMB, getResources().getString(R.string.mb)));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This configures the map as a static preview: the style comes from a raw resource, and
        // every gesture, scrolling, zooming and the location button are turned off. A map handed
        // over after onStop waits for the next onResume, which asks for it again.
        if (mapHelper == null) {
            return;
        }
        mapHelper.attachMap(googleMap);
        mapHelper.applyStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        mapHelper.setDisableMapGestures();
        mapHelper.setDisableMapLocationButton();
        mapHelper.setDisableMapScrolling();
        mapHelper.setDisableMapZooming();
        mapHelper.moveToResult(speedTestResult, 0);
        mapHelper.animateToResult(speedTestResult);
    }

    @Override
    public void onBackPressed() {
        // Result code 1 when a rename was saved, otherwise RESULT_OK; DataHelper.clear runs after
        // finish has been requested.
        setResult(nameChanged ? 1 : RESULT_OK, new Intent());
        finish();
        DataHelper.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        try {
            ab.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.logError("TestDetailsActivity", e);
        }
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle(R.string.speed_test_details);
        // The toolbar's up arrow goes through TestDetailsBackListener rather than the default up
        // navigation.
        toolbar.setNavigationOnClickListener(new TestDetailsBackListener(this));

        View rootDetails = findViewById(R.id.rootTestDetails);
        testResultLayout = rootDetails.findViewById(R.id.testResultLayout);
        appRowLayout = rootDetails.findViewById(R.id.layoutAppRow);
        // The chevron is looked up on the activity, not inside rootDetails, and is always hidden
        // on this screen.
        View chevron = findViewById(R.id.chevron);
        chevron.setVisibility(View.GONE);
        nameEdit = rootDetails.findViewById(R.id.etName);
        nameText = rootDetails.findViewById(R.id.tvName);
        timeAgoText = rootDetails.findViewById(R.id.tvTimeAgo);
        performanceView = rootDetails.findViewById(R.id.ctvPerformance);
        historyLayout = rootDetails.findViewById(R.id.layoutHistoryTestDetails);
        noMapText = rootDetails.findViewById(R.id.tvNoMap);
        mapContainer = rootDetails.findViewById(R.id.mapContainer);

        // History Layout
        downloadPerformanceView = rootDetails.findViewById(R.id.ctvDownload);
        downloadCircle = rootDetails.findViewById(R.id.cDownload);

        uploadPerformanceView = rootDetails.findViewById(R.id.ctvUpload);
        uploadCircle = rootDetails.findViewById(R.id.cUpload);

        pingPerformanceView = rootDetails.findViewById(R.id.ctvPing);
        pingCircle = rootDetails.findViewById(R.id.cPing);

        downloadDataText = rootDetails.findViewById(R.id.tvDownloadDataValue);
        uploadDataText = rootDetails.findViewById(R.id.tvUploadDataValue);

        latitudeText = rootDetails.findViewById(R.id.tvLatitudeValue);
        longitudeText = rootDetails.findViewById(R.id.tvLongitudeValue);

        internalIpText = rootDetails.findViewById(R.id.tvInternalIpValue);
        externalIpText = rootDetails.findViewById(R.id.tvExternalIpValue);

        // Both name views start-align, or end-align when R.bool.is_rtl_layout is set, so switching
        // between them does not shift the text.
        final int gravity = Gravity.CENTER_VERTICAL | (getResources().getBoolean(R.bool.is_rtl_layout) ? Gravity.END : Gravity.START);
        nameEdit.setGravity(gravity);
        nameText.setGravity(gravity);

        // ensureLoaded must run before overallRequirements is read.
        PerformanceConfigLoader testRepository = Application.getTestRepository();
        testRepository.ensureLoaded();
        PerformanceRequirements req = testRepository.overallRequirements;
        // The ping circle covers the span between the POOR and AWESOME latency limits. For
        // example, limits of 150 and 20 give a maximum of 130, and 20 is passed on as the awesome
        // ping value.
        int poor = (int) req.requirementFor(PerformanceGrade.POOR).maxLatency;
        int awesome = (int) req.requirementFor(PerformanceGrade.AWESOME).maxLatency;

        pingCircle.setMaxValue(poor - awesome);
        pingCircle.setMaxAwesomePingValue(awesome);

        // For example, a minimum download of 50000 in the requirement gives a full-scale value of
        // 50.0 for the circle.
        awesomeDownloadValue = req.requirementFor(PerformanceGrade.AWESOME).minDownload / 1000F;
        downloadCircle.setMaxValue(awesomeDownloadValue);

        awesomeUploadValue = req.requirementFor(PerformanceGrade.AWESOME).minUpload / 1000F;
        uploadCircle.setMaxValue(awesomeUploadValue);

        Intent intent = getIntent();
        // -1 stands for no id. In that case speedTestResult and performanceUpdater stay null, the
        // whole view-filling block is skipped, and the no-map text is shown.
        long resultId = intent.getLongExtra("SPEEDTEST_ID", -1);
        if (resultId != -1) {
            SpeedTestDao repository = SpeedTestDatabase.getInstance(this).speedTestDao();
            // The query runs synchronously on the main thread, before any view is filled.
            speedTestResult = repository.getById(resultId);

            performanceUpdater = new LivePerformanceUpdater(speedTestResult);
        }

        if (performanceUpdater != null) {

            nameEdit.setText(performanceUpdater.result.name);
            nameText.setText(performanceUpdater.result.name);

            timeAgoText.setText(performanceUpdater.displayedText);
            performanceView.setPerformance(performanceUpdater.overallGrade);

            historyLayout.setVisibility(View.VISIBLE);
            // The initial visibility follows the same paused flag that toggleNameEditing flips.
            nameEdit.setVisibility(performanceUpdater.paused ? View.VISIBLE : View.GONE);
            nameText.setVisibility(performanceUpdater.paused ? View.GONE : View.VISIBLE);

            // Both circles start at 0 before updateSpeedCircle sets them from the stored speeds in
            // history mode.
            downloadCircle.setValue(0.0f);
            uploadCircle.setValue(0.0f);

            SpeedTestResult resultInfo = speedTestResult;
            final boolean isHistory = true;
            Utils.updateSpeedCircle(TestDetailsActivity.this, downloadCircle, awesomeDownloadValue, resultInfo.downloadSpeed, isHistory);
            downloadCircle.setLabel(getResources().getString(R.string.download));
            downloadCircle.setColor(performanceUpdater.downloadColor);
            downloadPerformanceView.setPerformance(performanceUpdater.downloadGrade);

            Utils.updateSpeedCircle(TestDetailsActivity.this, uploadCircle, awesomeUploadValue, resultInfo.uploadSpeed, isHistory);
            uploadCircle.setLabel(getResources().getString(R.string.upload));
            uploadCircle.setColor(performanceUpdater.uploadColor);
            uploadPerformanceView.setPerformance(performanceUpdater.uploadGrade);

            pingCircle.setLabel(getResources().getString(R.string.ping));
            pingCircle.setColor(performanceUpdater.latencyColor);
            // The ping circle starts at its maximum for an AWESOME latency and at its minimum
            // otherwise, then animates to the stored minimum median latency.
            if (performanceUpdater.latencyGrade == PerformanceGrade.AWESOME) {
                pingCircle.setValue(pingCircle.getMaxValue());
            } else {
                pingCircle.setValue(pingCircle.getMinValue());
            }
            pingCircle.animateValue(performanceUpdater.result.minMedianLatency);
            pingPerformanceView.setPerformance(performanceUpdater.latencyGrade);

            // Data usage
            downloadDataText.setText(formatMegabytes(performanceUpdater.result.downloadSize));
            uploadDataText.setText(formatMegabytes(performanceUpdater.result.uploadSize));
            // String concatenation prints the stored doubles, for example 0.0 when no location was
            // recorded.
            latitudeText.setText("" + performanceUpdater.result.latitude);
            longitudeText.setText("" + performanceUpdater.result.longitude);

            externalIpText.setText(performanceUpdater.result.publicIp);
            internalIpText.setText(performanceUpdater.result.internalIp);

            List<View> viewList = new ArrayList<>();
            // The per-app JSON is computed once and cached on the result. When it is missing, it
            // is built from the repository's current matched results, saved, and reloaded, so
            // later openings read the stored string.
            String hitAppJsonString = performanceUpdater.result.appsPerformanceJson;
            if (hitAppJsonString == null || hitAppJsonString.isEmpty()) {
                List<AppConfig> hitApps = new ArrayList<>();
                // Null entries from getMatchedResults are skipped.
                for (AppSpeedEntry entry : Application.getTestRepository().getMatchedResults()) {
                    if (entry != null) {
                        hitApps.add(entry.result);
                    }
                }
                JSONObject jsonObject = null;
                if (!hitApps.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    // Each app becomes an object with name, icon_path and performance. performance
                    // is the string form of the grade found for that app's requirements against
                    // this result, and the switch below matches on it. A failing put drops only
                    // that one app.
                    for (Object config : hitApps) {
                        if (config instanceof AppConfig) {
                            try {
                                JSONObject app = new JSONObject();
                                app.put("name", ((AppConfig) config).appName);
                                app.put("icon_path", ((AppConfig) config).iconResourceName());
                                String performance = String.valueOf(AppConfig.findGrade(((AppConfig) config).requirements, resultInfo));
                                app.put("performance", performance);
                                jsonArray.put(app);
                            } catch (JSONException e) {
                                ErrorLogger.logError("Utils", e);
                            }
                        }
                    }

                    // jsonObject exists only when at least one app matched. With no apps, nothing
                    // is saved and hitAppJsonString stays null or empty; parsing it below then
                    // fails, the failure is logged, and the app row stays empty.
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("apps", jsonArray);
                    } catch (JSONException e) {
                        ErrorLogger.logError("Utils", e);
                    }
                }

                // After the write, the updater's result is re-read so that it carries the stored
                // JSON.
                if (jsonObject != null && resultInfo.resultId != -1) {
                    SpeedTestDao repository = SpeedTestDatabase.getInstance(TestDetailsActivity.this).speedTestDao();
                    repository.updateAppPerformance(resultInfo.resultId, jsonObject.toString());
                    performanceUpdater.result = repository.getById(resultInfo.resultId);

                    hitAppJsonString = jsonObject.toString();
                }
            }

            try {
                LayoutInflater internalInflater = LayoutInflater.from(this);
                JSONObject appsJson = new JSONObject(hitAppJsonString);
                JSONArray jsonArray = appsJson.getJSONArray("apps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject app = jsonArray.getJSONObject(i);
                    // Rows are inflated without a parent and attached only after every row has
                    // been parsed. An exception therefore leaves the rows built before it, but no
                    // partial row.
                    View appView = internalInflater.inflate(R.layout.history_app_performance, null, false);

                    ImageView appLogo = appView.findViewById(R.id.ivAppLogo);
                    ImageView appPerformance = appView.findViewById(R.id.ivAppPerformance);
                    TextView nameText = appView.findViewById(R.id.appName);

                    // The icon is found by resource name among this package's drawables at run
                    // time; an unknown name makes getIdentifier return 0.
                    appLogo.setImageResource(getResources().getIdentifier(app.getString("icon_path"), "drawable", getPackageName()));
                    nameText.setText(app.getString("name"));

                    String performance = app.getString("performance");
                    // Any grade string other than AWESOME, VERY_GOOD or OK, including POOR, gets
                    // the poor circle.
                    switch (performance) {
                        case "AWESOME":
                            appPerformance.setImageResource(R.drawable.shape_circle_awesome);
                            break;
                        case "VERY_GOOD":
                            appPerformance.setImageResource(R.drawable.shape_circle_very_good);
                            break;
                        case "OK":
                            appPerformance.setImageResource(R.drawable.shape_circle_ok);
                            break;
                        default:
                            appPerformance.setImageResource(R.drawable.shape_circle_poor);
                            break;
                    }

                    viewList.add(appView);
                }
            } catch (JSONException e) {
                ErrorLogger.logError("TestDetailsActivity", e);
            } catch (NullPointerException e) {
                ErrorLogger.logError("TestDetailsActivity", e);
            }

            // Old rows are cleared before the new ones are added, and the weight sum equals the
            // number of rows.
            appRowLayout.removeAllViews();
            for (View view : viewList) {
                appRowLayout.addView(view);
            }
            appRowLayout.setWeightSum(viewList.size());

            // The keyboard's editor action is handled by RenameEditorActionListener, which
            // receives this activity.
            nameEdit.setOnEditorActionListener(new RenameEditorActionListener(this));
        }

        // The fragment is only looked up here; the map itself is requested in onResume.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // A latitude or longitude of exactly 0 counts as no location, so the no-map text is shown
        // instead of the map.
        if (speedTestResult == null || speedTestResult.latitude == 0d || speedTestResult.longitude == 0d) {
            noMapText.setVisibility(View.VISIBLE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The edit menu item and the rename flow share toggleNameEditing, so both follow the same
        // empty-name rule.
        if (id == R.id.action_edit_test_name) {
            toggleNameEditing();
            return true;
        }

        if (id == R.id.action_share_test_result) {
            // Render the result layouts into a JPEG in the cache folder and offer it for sharing
            ShareImageHelper share = new ShareImageHelper(findViewById(R.id.layout_share_container));
            // A share container with zero width or height ends the share with nothing shown to the
            // user.
            if (share.width != 0 && share.height != 0) {
                share.copyViewInto(testResultLayout, share.resultContainer);
                share.copyViewInto(appRowLayout, share.appsContainer);
                View shareView = share.shareView;
                if (shareView != null) {
                    File file;
                    if (share.width != 0 && share.height != 0) {
                        // The bitmap has the share container's size and is filled with white
                        // first, so transparent areas come out white, since JPEG has no alpha
                        // channel.
                        Bitmap bitmap = Bitmap.createBitmap(share.width, share.height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        shareView.draw(canvas);
                        // The file name is fixed, so each share overwrites the previous image in
                        // the cache directory.
                        file = new File(share.context.getCacheDir(), "Acme_SpeedTest.jpg");
                        try {
                            FileOutputStream stream = new FileOutputStream(file);
                            // JPEG quality 70 out of 100. A failure to write is only printed, and
                            // whether sharing continues then depends on the file existing.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                            stream.flush();
                            stream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        file = null;
                    }

                    if (file != null && file.exists()) {
                        Context context = share.context;
                        // FileProvider only creates the content URI if this authority matches a
                        // provider declared in the app manifest.
                        Uri uri = FileProvider.getUriForFile(context, "meteor.test.and.grade.internet.connection.speed", file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, "");
                        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_share));
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_share));
                        // The read grant lets the receiving app open the content URI; the image
                        // itself travels in EXTRA_STREAM.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setData(uri);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // When no installed app accepts the intent, nothing is started and no
                        // message is shown.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
                        }
                    }
                }
            }

            return true;
        }

        // Other items, such as the up button, are handled by the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new MapManager is made on each resume, and getMapAsync later hands the map to
        // onMapReady, which uses it.
        mapHelper = new MapManager(this);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // Dropping the manager here is what makes a map that arrives after onStop be ignored until
        // the next onResume.
        mapHelper = null;
        super.onStop();
    }
}
