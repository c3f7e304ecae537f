/*
 * Holds the filter panel's card, three network-type checkboxes, its radio group and two icons as
 * final fields.
 */
package app.ui.bindings;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

public final class FilterPanelViews
{
    public final CardView card;
    public final AppCompatCheckBox checkBox2g;
    public final AppCompatCheckBox checkBox5g;
    public final AppCompatCheckBox checkBox4g;
    public final RadioGroup radioGroup;
    public final ImageView closeIcon;
    public final ImageView infoIcon;

    /**
     * Seven of the eleven arguments are stored; both guidelines and both labels are dropped. The
     * 4g checkbox comes before the 5g one in the argument list, unlike the field order, so
     * positional callers must keep that order.
     */
    public FilterPanelViews(CardView card, AppCompatCheckBox checkBox2g, AppCompatCheckBox checkBox4g, AppCompatCheckBox checkBox5g, ImageView closeIcon, Guideline guideline1, Guideline guideline3, ImageView infoIcon, RadioGroup radio, TextView operatorLabel, TextView typeLabel) {
        this.card = card;
        this.checkBox2g = checkBox2g;
        this.checkBox4g = checkBox4g;
        this.checkBox5g = checkBox5g;
        this.closeIcon = closeIcon;
        this.infoIcon = infoIcon;
        this.radioGroup = radio;
    }
}
