package app.ui.bindings;

import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Keeps the card, button, title, inner card and subtitle; the rank button passed in is not
 * stored.
 */
public final class RatingCardViews
{
    public final CardView card;
    public final Button button;
    public final TextView title;
    public final CardView innerCard;
    public final TextView subtitle;

    /**
     * Only card, button, title, innerCard and subtitle survive construction.
     */
    public RatingCardViews(CardView card, Button button, TextView title, CardView innerCard, TextView subtitle, Button rankButton) {
        this.card = card;
        this.button = button;
        this.title = title;
        this.innerCard = innerCard;
        this.subtitle = subtitle;
    }
}
