/*
 * Grades one speed test result against the overall requirements from the shared config loader and
 * keeps a time label refreshed. The constructor loads the config. If both the requirements and the
 * result exist, it shows the formatted time, starts the refresh loop and computes an overall grade
 * plus a grade and color for each metric. Every 30 seconds the refresh task reformats the time.
 * When the text has changed and a listener is attached, it fades out that listener's date view,
 * handing the new text to the fade listener.
 */
package app.speedtest.model;

import android.os.Handler;
import android.view.animation.AlphaAnimation;

import app.common.ColorResolver;
import app.history.HistoryAdapter;
import app.history.LabelFadeListener;
import app.listener.ResultListener;
import app.speedtest.model.performance.PerformanceConfigLoader;
import app.speedtest.model.performance.PerformanceGrade;
import app.speedtest.model.performance.PerformanceRequirement;
import app.speedtest.model.performance.PerformanceRequirements;
import app.util.ErrorLogger;

import meteor.test.and.grade.internet.connection.speed.Application;

public class LivePerformanceUpdater
{
    public PerformanceRequirements requirements;
    public SpeedTestResult result;
    public String displayedText = "";
    public String latestText = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * refreshTask runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Reposts itself with a 30 second delay on every run, so once the constructor posts it the
     * loop keeps going until it is removed from the handler.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            latestText = ErrorLogger.formatTime(result.timeMillis);

            if (!latestText.equals(displayedText)) {
                displayedText = latestText;

                ResultListener listener = resultListener;
                if (listener != null) {
                    // The listener must be a HistoryAdapter.ViewHolder; any other ResultListener
                    // type throws ClassCastException on this cast.
                    HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) listener;
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(250);
                    fadeOut.setAnimationListener(new LabelFadeListener(holder, displayedText));
                    holder.dateView.startAnimation(fadeOut);
                }
            }

            handler.postDelayed(refreshTask, 30 * 1000);
        }
    };
    public boolean paused = false;

    public PerformanceGrade overallGrade;
    public PerformanceGrade downloadGrade;
    public PerformanceGrade uploadGrade;
    public PerformanceGrade latencyGrade;

    public int downloadColor = 0;
    public int uploadColor = 0;
    public int latencyColor = 0;

    public ResultListener resultListener;

    public LivePerformanceUpdater(SpeedTestResult result) {
        this.result = result;

        PerformanceConfigLoader configLoader = Application.getTestRepository();
        configLoader.ensureLoaded();
        requirements = configLoader.overallRequirements;

        // With no requirements or no result, the grades stay null, the colors stay 0 and the
        // refresh loop is never started.
        if (requirements == null) {
            return;
        }

        if (this.result == null) {
            return;
        }

        displayedText = ErrorLogger.formatTime(this.result.timeMillis);

        handler.post(refreshTask);

        overallGrade = Application.getTestRepository().gradeResult(this.result);

        // Each metric is graded alone with gradeForValue, so a metric's grade can differ from the
        // overall grade, which needs all three metrics to pass.
        downloadGrade = requirements.gradeForValue(this.result.downloadSpeed, PerformanceRequirement.MetricType.DOWNLOAD);
        downloadColor = ColorResolver.INSTANCE.getColorForPerformance(downloadGrade);

        uploadGrade = requirements.gradeForValue(this.result.uploadSpeed, PerformanceRequirement.MetricType.UPLOAD);
        uploadColor = ColorResolver.INSTANCE.getColorForPerformance(uploadGrade);

        latencyGrade = requirements.gradeForValue(this.result.minMedianLatency, PerformanceRequirement.MetricType.LATENCY);
        latencyColor = ColorResolver.INSTANCE.getColorForPerformance(latencyGrade);
    }
}
