/*
 * Groups a card, its button, its label and an inner card into one holder with final fields, so
 * screen code can pass them around as a single value.
 */
package app.ui.bindings;

import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class DetailCardViews
{
    public final CardView card;
    public final Button button;
    public final TextView label;
    public final CardView innerCard;

    public DetailCardViews(CardView card, Button button, TextView label, CardView innerCard) {
        this.card = card;
        this.button = button;
        this.label = label;
        this.innerCard = innerCard;
    }
}
