/*
 * Pairs a TextView with an AppPreferences.FilterType value; the constructor sets both public
 * fields.
 */
package app.speedtest.model;

import android.widget.TextView;

import app.preferences.AppPreferences;

public class ResultLabelView
{
    public TextView view;
    public AppPreferences.FilterType style;

    public ResultLabelView(TextView view, AppPreferences.FilterType style) {
        this.view = view;
        this.style = style;
    }
}
