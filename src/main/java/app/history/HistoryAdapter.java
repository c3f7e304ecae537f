/*
 * Binds each LivePerformanceUpdater in items to a history_row view, showing the result's name, the
 * updater's current text, its grade, and its latency and speeds. Binding makes the row's
 * ViewHolder the updater's resultListener, so age refreshes reach the row on screen. releaseItems
 * undoes that link and removes the pending refresh callback, so updaters that are replaced should
 * be passed to it. A tap hands the result's id to the details activity.
 */
package app.history;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listener.ResultListener;
import app.speedtest.model.LivePerformanceUpdater;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.callback.ResultDeletedListener;
import meteor.test.and.grade.internet.connection.speed.callback.HistoryHost;

/**
 * The rows of the history list: one saved result each, with its name, its age (kept current by
 * the row's LivePerformanceUpdater), its overall grade and its speeds. A tap opens the result's details for request
 * 4000, whose answer 1 (renamed) the host refreshes on.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    public final ResultDeletedListener viewModel;
    public final HistoryHost host;
    /**
     * Starts empty, so getItemCount is 0 before the first setItems. setItems then replaces it with
     * the caller's own list object.
     */
    public List<LivePerformanceUpdater> items = new ArrayList<>();

    public HistoryAdapter(ResultDeletedListener viewModel, HistoryHost host) {
        this.viewModel = viewModel;
        this.host = host;
    }

    /**
     * Redraws every row. It does not release the previous updaters; releaseItems has to be called
     * for those.
     */
    public void setItems(List<LivePerformanceUpdater> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Stops the age updates of the rows being replaced. */
    public void releaseItems(List<LivePerformanceUpdater> items) {
        // Clearing the listener and removing refreshTask from the handler stops further age
        // updates reaching a row that no longer shows this item.
        for (LivePerformanceUpdater item : items) {
            item.resultListener = null;
            item.handler.removeCallbacks(item.refreshTask);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LivePerformanceUpdater item = items.get(position);
        // Links the updater to the holder now showing it, so later text changes go to this row.
        item.resultListener = holder;
        SpeedTestResult result = item.result;
        holder.nameView.setText(result.name);
        holder.dateView.setText(item.displayedText);
        holder.gradeView.setPerformance(item.overallGrade);
        // Download and upload are divided by 1000 and shown with one decimal, e.g. 25400 shows as
        // 25.4. Locale.US keeps the decimal separator a dot.
        holder.speedView.setText(String.format(Locale.US, "%d ms | %.1f | %.1f Mbps", result.minMedianLatency,
                result.downloadSpeed / 1000f, result.uploadSpeed / 1000f));
        // host is cast to Activity both to start the activity and to build the Intent, so a host
        // that isn't an Activity throws on tap. The id travels under SPEEDTEST_ID.
        holder.itemView.setOnClickListener(v -> ((Activity) host).startActivityForResult(
                new Intent((Activity) host, TestDetailsActivity.class).putExtra("SPEEDTEST_ID", result.resultId), 4000));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ResultListener {
        public final TextView nameView;
        public final TextView dateView;
        public final TextView speedView;
        public final CircularTextView gradeView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.historyName);
            dateView = view.findViewById(R.id.historyDate);
            speedView = view.findViewById(R.id.historySpeeds);
            gradeView = view.findViewById(R.id.ctvPerformance);
        }
    }
}
