package app.tasks;

import android.os.AsyncTask;

import app.speedtest.dao.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;

/**
 * Saves a finished result off the main thread; the result then carries the id it was saved under.
 */
public class SaveResultTask extends AsyncTask<Void, Void, SpeedTestResult> {
    /**
     * The owner told about the save.
     */
    public interface ResultListener {
        void onResultSaved(SpeedTestResult result);
    }

    public final SpeedTestResult result;
    public final ResultListener listener;
    public final SpeedTestDao dao;

    public SaveResultTask(SpeedTestResult result, ResultListener listener, SpeedTestDao dao) {
        this.result = result;
        this.listener = listener;
        this.dao = dao;
    }

    @Override
    protected SpeedTestResult doInBackground(Void... voids) {
        // Runs on a worker thread and writes the id onto the same result object the caller holds.
        result.resultId = dao.insert(result);
        return result;
    }

    @Override
    protected void onPostExecute(SpeedTestResult saved) {
        // Without a listener the result is still saved, but no one is told.
        if (listener != null) {
            listener.onResultSaved(saved);
        }
    }
}
