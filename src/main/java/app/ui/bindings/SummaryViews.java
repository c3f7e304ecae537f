/*
 * Pairs a card with its text view as two final fields, both set by the constructor.
 */
package app.ui.bindings;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class SummaryViews
{
    public final CardView card;
    public final TextView text;

    public SummaryViews(CardView card, TextView text) {
        this.card = card;
        this.text = text;
    }
}
