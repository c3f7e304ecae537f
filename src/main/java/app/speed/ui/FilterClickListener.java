/*
 * Switches the map's result filter when one of the filter label buttons is tapped. Each listener
 * knows its own index into a button list that it shares with the other listeners, and reads that
 * button's style as the new filter. The choice is written to the host fragment and to preferences,
 * and the buttons are restyled so only matching ones are highlighted.
 */
package app.speed.ui;

import android.graphics.Color;
import android.view.View;

import java.util.List;

import app.common.Analytics;
import app.preferences.AppPreferences;
import app.speedtest.model.ResultLabelView;
import meteor.test.and.grade.internet.connection.speed.R;

public class FilterClickListener implements View.OnClickListener {
    public final ResultMapFragment host;
    /**
     * Shared list of every filter button; position indexes into it, so it must be in range when a
     * click arrives.
     */
    public final List<ResultLabelView> buttons;
    public final int position;

    public FilterClickListener(ResultMapFragment host,List<ResultLabelView> buttons,int position){
        this.host = host;
        this.buttons = buttons;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.FilterType newFilter = buttons.get(position).style;
        // Tapping the filter that is already active changes nothing and logs no event.
        if(host.selectedFilter == newFilter) {
            return;
        }
        else {
            host.selectedFilter = newFilter;
            // Stored as the enum's int value under pref_map_filter; apply writes it to disk
            // asynchronously.
            AppPreferences.getInstance().getPreferences().edit().putInt("pref_map_filter",
                host.selectedFilter.getValue()).apply();
            // Every button is first reset to the normal white style, and then any button whose
            // style equals the new filter is selected. If two buttons share a style, both are
            // selected and the event is logged twice.
            for (int i=0;i<buttons.size();i++) {
                ResultLabelView labelView = buttons.get(i);
                labelView.view.setBackgroundResource(R.drawable.button_white_toggle_normal);
                labelView.view.setTextColor(Color.WHITE);
                if (host.selectedFilter == labelView.style) {
                    host.selectFilterButton(labelView);
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment","filter_map",host.selectedFilter.name());
                }
            }
            return;
        }
    }
}
