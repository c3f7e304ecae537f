package app.ui.bindings;

import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Keeps the card, button, title, second card and subtitle; the second button passed in is not
 * stored.
 */
public final class RatingCardViews
{
    public final CardView card;
    public final Button button;
    public final TextView title;
    public final CardView card2;
    public final TextView subtitle;

    /**
     * Only card, button, title, card2 and subtitle survive construction.
     */
    public RatingCardViews(CardView card, Button button, TextView title, CardView card2, TextView subtitle, Button button2) {
        this.card = card;
        this.button = button;
        this.title = title;
        this.card2 = card2;
        this.subtitle = subtitle;
    }
}
