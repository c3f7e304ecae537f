/*
 * Runs speed-test DAO queries on AsyncTask and hands the results to listener interfaces on the
 * main thread. Each task holds its DAO and listener only through weak references: a collected DAO
 * yields null, and a collected listener drops the result without notice.
 */
package app.speed.ui

import android.os.AsyncTask
import app.speedtest.dao.SpeedTestDao
import app.speedtest.model.SpeedTestResult
import java.lang.ref.WeakReference

class SpeedTestRepository (val speedTestDao: SpeedTestDao) {

    enum class ResultSortMode { LATEST, BEST, WORST }

    interface SingleResultListener {
        fun onResult(result: SpeedTestResult?)
    }

    /**
     * Fetches one row chosen by sortMode; null means no row, including an empty table for BEST and
     * WORST.
     */
    class SingleResultTask(speedTestDao: SpeedTestDao,
                           listener: SingleResultListener?,
                           val sortMode: ResultSortMode)
        : AsyncTask<Void, Void, SpeedTestResult?>() {

        val daoRef: WeakReference<SpeedTestDao> = WeakReference(speedTestDao)
        val listenerRef: WeakReference<SingleResultListener?> = WeakReference(listener)

        override fun doInBackground(vararg voids: Void): SpeedTestResult? {
            val dao = daoRef.get()
            return when (sortMode) {
                // With a collected DAO each branch yields null, and the listener sees the same
                // null as an empty table.
                // On an empty table the best and worst queries still give one all-zero row (id 0).
                ResultSortMode.LATEST -> dao?.getLatest()
                ResultSortMode.BEST -> dao?.getFastest()?.takeIf { it.resultId != 0L }
                ResultSortMode.WORST -> dao?.getSlowest()?.takeIf { it.resultId != 0L }
            }
        }

        /**
         * Runs on the main thread, so listeners may update views directly.
         */
        override fun onPostExecute(result: SpeedTestResult?) {
            listenerRef.get()?.onResult(result)
        }

    }

    interface ResultsListener {
        fun onResults(results: List<@JvmSuppressWildcards SpeedTestResult>?)
    }

    /**
     * Fetches every row that getSince matches for the sinceMillis cutoff.
     */
    class ListResultTask(speedTestDao: SpeedTestDao, listener: ResultsListener?, val sinceMillis: Long):
        AsyncTask<Void, Void, List<SpeedTestResult>?>() {

        val daoRef: WeakReference<SpeedTestDao> = WeakReference(speedTestDao)
        val listenerRef: WeakReference<ResultsListener?> = WeakReference(listener)

        override fun doInBackground(vararg void: Void?): List<SpeedTestResult>? {
            // The listener receives null here when the DAO has been collected.
            return daoRef.get()?.getSince(sinceMillis);
        }

        override fun onPostExecute(result: List<SpeedTestResult>?) {
            listenerRef.get()?.onResults(result)
        }
    }

}
