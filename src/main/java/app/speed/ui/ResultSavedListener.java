/*
 * Runs after SaveResultTask stores a test result. It refreshes the owner's app list with all saved
 * results from the database, then forwards the result to the owner's test listener.
 */
package app.speed.ui;

import app.adapter.AppListAdapter;
import app.speedtest.model.SpeedTestResult;
import app.tasks.SaveResultTask;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class ResultSavedListener implements SaveResultTask.ResultListener {

    public final SpeedTestFragment owner;

    public ResultSavedListener(SpeedTestFragment owner) {
        this.owner = owner;
    }

    /** The app rows grade the saved result, and the host hears that the test is done. */
    @Override
    public void onResultSaved(SpeedTestResult result) {
        AppListAdapter adapter = owner.getAppAdapter();
        // The adapter is refreshed only when both an adapter and a context exist; the test
        // listener below is notified either way.
        if (adapter != null && owner.getContext() != null) {
            adapter.setSavedResults(SpeedTestDatabase.getInstance(owner.getContext()).speedTestDao().getAllResults());
            adapter.notifyDataSetChanged();
        }
        if (owner.getTestListener() != null) {
            owner.getTestListener().onTestFinished(result);
        }
    }

}
