/*
 * Swipe handling for the history list. Zero drag flags and a false onMove keep dragging off. Each
 * left or right swipe runs onSwiped, which takes the updater at the swiped position out of the
 * adapter's items, cancels its queued refresh and animates the removal before the view model hears
 * of it.
 */
package app.speed.helper;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.speedtest.model.LivePerformanceUpdater;

/**
 * Swiping a history row sideways deletes its result: the row leaves the list and the list's
 * ResultDeletedListener is told.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private final HistoryAdapter adapter;
    private final Activity activity;

    public SwipeCallback(HistoryAdapter adapter, Activity activity) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        LivePerformanceUpdater item = adapter.items.remove(position);
        // Cancelling refreshTask stops the handler from running a refresh for a row that has left
        // the list.
        item.handler.removeCallbacks(item.refreshTask);
        adapter.notifyItemRemoved(position);
        if (adapter.viewModel != null) {
            adapter.viewModel.onResultDeleted(item.result);
        }
    }
}
