/*
 * Keeps only the RelativeLayout passed in; the view and text view arguments are accepted but not
 * stored.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class HeaderLayoutViews
{
    public final RelativeLayout layout;

    public HeaderLayoutViews(RelativeLayout layout, View view, TextView textView) {
        this.layout = layout;
    }
}
