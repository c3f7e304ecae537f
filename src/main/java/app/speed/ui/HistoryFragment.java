/*
 * Shows saved speed test results for a time range the user picks on a slider. Every slider change
 * stores the range index and calls loadHistory, which runs a HistoryLoadTask on the thread pool.
 * The task turns the index into a start time and queries the database. It then posts the results
 * to HistoryUpdateRunnable on the UI thread. The list has an adapter with swipe handling, and its
 * item listeners are cleared when the view is destroyed.
 */
package app.speed.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.common.TimeRange;
import app.common.Utils;
import app.history.HistoryAdapter;
import app.speed.helper.SwipeCallback;
import meteor.test.and.grade.internet.connection.speed.callback.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.callback.ResultDeletedListener;
import meteor.test.and.grade.internet.connection.speed.callback.HistoryHost;
import meteor.test.and.grade.internet.connection.speed.listeners.OnTimeSliderValueChangeListener;
import app.speedtest.dao.SpeedTestDao;
import app.speedtest.model.LivePerformanceUpdater;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class HistoryFragment extends Fragment implements OnTimeSliderValueChangeListener {
    public static final int NONE = 0;

    /**
     * Passed to HistoryAdapter when the view is created, so it must be assigned before
     * onCreateView runs.
     */
    public ResultDeletedListener viewModel;
    public HistoryAdapter adapter;

    public TextView tvNoResults;
    public TextView tvHistoryListHeader;

    public RecyclerView recyclerView;

    /**
     * Index read by HistoryLoadTask: 0 day, 1 week, 2 month, anything else three months; the
     * default 2 starts the list on the last month.
     */
    public int selectedRange = 2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_history, container, false);


        tvNoResults = fragmentView.findViewById(R.id.tvNoResults);

        ((FragmentHost) getContext()).onFragmentCreated(this);

        recyclerView = fragmentView.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TimeSlider slider = fragmentView.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        tvHistoryListHeader = fragmentView.findViewById(R.id.tvHistoryListHeader);
        // The activity must implement HistoryHost. The view model is passed as it is at this
        // point, so it has to be set before the view is created.
        adapter = new HistoryAdapter(viewModel,(HistoryHost) getActivity());
        recyclerView.setAdapter(adapter);
        // Swipe gestures on rows go to SwipeCallback, which is given the adapter and the activity.
        SwipeCallback swipeCallback = new SwipeCallback(adapter,getActivity());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The first load runs with the default or last slider range, before the view is returned.
        loadHistory();

        return fragmentView;
    }

    @Override
    public void onValueChange(int value) {
        selectedRange = value;
        loadHistory();
    }

    public void loadHistory() {
        // Does nothing when Utils.isFragmentAlive reports false, so no task starts for a fragment
        // that is not alive.
        if(!Utils.isFragmentAlive(this)) {
            return;
        }
        // The range index travels as the task's single parameter and arrives as integers[0].
        new HistoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedRange);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is null when no view was ever created, so this block is skipped.
        if(adapter != null){
            // clear each item's result listener, then refresh the adapter
            List<LivePerformanceUpdater> items = adapter.items;
            if (items != null) {
                for (LivePerformanceUpdater item:items) {
                    // Clearing each item's resultListener stops live updates from calling back
                    // into rows that belong to the destroyed view.
                    item.resultListener = null;
                }
                adapter.setItems(adapter.items);
            }


        }
    }

    /**
     * Static, and it holds the fragment only through a WeakReference, so a running query does not
     * keep a destroyed fragment in memory.
     */
    public static class HistoryLoadTask extends AsyncTask<Integer, Void, List<SpeedTestResult>>{

        public WeakReference<HistoryFragment> fragmentRef;

        public HistoryLoadTask(HistoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<SpeedTestResult> doInBackground(Integer... integers) {
            int filter = integers[0];
            HistoryFragment fragment = fragmentRef.get();
            List<SpeedTestResult> speedTestResults = new ArrayList<>();
            // If the fragment has been collected, the empty list is returned and no query runs.
            if(fragment != null){
                TimeRange range;
                switch (filter){

                    case 0:
                        range = TimeRange.DAY;
                        break;
                    case 1:
                        range = TimeRange.WEEK;
                        break;
                    case 2:
                        range = TimeRange.MONTH;
                        break;
                    default:
                        range = TimeRange.THREE_MONTHS;
                        break;
                }


                SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                long time = System.currentTimeMillis();
                long length;
                // For a day, results start at local midnight rather than 24 hours back. With D as
                // the DAY length and offset = zone + DST, local time now + offset is floored to a
                // multiple of D, and offset is then subtracted. Example: offset +2h and now =
                // 3D+1h UTC gives local 3D+3h, which floors to 3D. The query then starts at 3D-2h,
                // which is local midnight.
                if(range == TimeRange.DAY){
                    // results since local midnight
                    Calendar calendar = Calendar.getInstance();
                    long tzOffset = calendar.get(Calendar.ZONE_OFFSET);
                    long dstOffset = calendar.get(Calendar.DST_OFFSET);
                    length = tzOffset + dstOffset;
                    time = (time + length) / TimeRange.DAY.getLengthMillis() * TimeRange.DAY.getLengthMillis();
                } else length = range.getLengthMillis();
                // For other ranges, time is still the current time, so the query starts exactly
                // one range length ago.
                speedTestResults = speedTestDao.getSince(time - length);
            }


            return speedTestResults;
        }

        @Override
        public void onPostExecute(List<SpeedTestResult> speedTestResults) {
            super.onPostExecute(speedTestResults);
            HistoryFragment fragment = fragmentRef.get();
            // Results are dropped when the fragment is gone or detached, because there is no view
            // to update.
            if(fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new HistoryUpdateRunnable(fragment,speedTestResults));
            }
        }
    }

}
