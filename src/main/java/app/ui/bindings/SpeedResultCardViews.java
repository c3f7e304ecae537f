/*
 * Holds a card with its button and label; the fourth constructor argument, a message TextView, is
 * accepted but not kept.
 */
package app.ui.bindings;

import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class SpeedResultCardViews
{
    public final CardView card;
    public final Button button;
    public final TextView label;

    public SpeedResultCardViews(CardView card, Button button, TextView label, TextView message) {
        this.card = card;
        this.button = button;
        this.label = label;
    }
}
