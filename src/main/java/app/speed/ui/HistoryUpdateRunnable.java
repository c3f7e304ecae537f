/*
 * Refreshes the history screen with a new list of results. It rebuilds the adapter's items, totals
 * the data the tests transferred, and switches between the list and the no-results text.
 */
package app.speed.ui;

import android.view.View;

import java.util.List;
import java.util.Locale;

import app.history.HistoryAdapter;
import app.util.ErrorLogger;
import app.speedtest.model.LivePerformanceUpdater;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;

public class HistoryUpdateRunnable implements Runnable {
  public final HistoryFragment fragment;
  public final List<SpeedTestResult> results;

  public HistoryUpdateRunnable(HistoryFragment fragment, List<SpeedTestResult> results) {
    this.fragment = fragment;
    this.results = results;
  }

  @Override public void run() {
    List<SpeedTestResult> list = this.results;
    HistoryAdapter adapter = fragment.adapter;
    // The old items are released before any change, even when the new list is null and the items
    // stay in place.
    adapter.releaseItems(adapter.items);
    if (list != null) {
      int oldSize = adapter.items.size();
      int newSize = list.size();
      adapter.items.clear();
      // Removal is announced for the old count and insertion for the new one, so the RecyclerView
      // redraws every row.
      adapter.notifyItemRangeRemoved(0, oldSize);
      for (SpeedTestResult result : list) {
        adapter.items.add(new LivePerformanceUpdater(result));
      }
      adapter.notifyItemRangeInserted(0, newSize);
    }
    long totalBytes = 0L;
    // A null list counts as no results here; the adapter update above skips it.
    if (list == null) {
      list = java.util.Collections.emptyList();
    }
    for (SpeedTestResult result : list) {
      totalBytes += result.downloadSize + result.uploadSize;
    }
    // Decimal megabytes by integer division, e.g. 2,500,000 + 1,200,000 bytes gives 3 MB.
    long megabytes = totalBytes / 1000L / 1000L;

    String format = String.format(Locale.US, "%d Results | %d MB of data used", list.size(), megabytes);
    // getString needs an attached fragment and throws IllegalStateException otherwise; in that
    // case the US text above is kept.
    try {
      format = String.format(fragment.getString(R.string.data_used_header), list.size(), megabytes);
    } catch (IllegalStateException e) {
      ErrorLogger.logError("HistoryFragment", e);
    }
    fragment.tvHistoryListHeader.setText(format);
    boolean empty = list.isEmpty();
    fragment.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    fragment.tvHistoryListHeader.setVisibility(empty ? View.GONE : View.VISIBLE);
    fragment.tvNoResults.setVisibility(!empty ? View.GONE : View.VISIBLE);
  }
}
