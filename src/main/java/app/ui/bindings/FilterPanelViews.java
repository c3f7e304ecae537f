package app.ui.bindings;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

/**
 * Groups the filter card, three check boxes, a radio group and two icons.
 */
public final class FilterPanelViews
{
    public final CardView card;
    public final AppCompatCheckBox firstCheckBox;
    public final AppCompatCheckBox thirdCheckBox;
    public final AppCompatCheckBox secondCheckBox;
    public final RadioGroup radioGroup;
    public final ImageView firstIcon;
    public final ImageView secondIcon;

    /**
     * Guidelines and both text views are accepted but not stored, so callers cannot reach them
     * through this object.
     */
    public FilterPanelViews(CardView card, AppCompatCheckBox checkBox1, AppCompatCheckBox checkBox2, AppCompatCheckBox checkBox3, ImageView img1, Guideline guideline1, Guideline guideline2, ImageView img2, RadioGroup radio, TextView txt1, TextView txt2) {
        this.card = card;
        this.firstCheckBox = checkBox1;
        this.secondCheckBox = checkBox2;
        this.thirdCheckBox = checkBox3;
        this.firstIcon = img1;
        this.secondIcon = img2;
        this.radioGroup = radio;
    }
}
