/*
 * Holds the search bar's icon, its clear button and its autocomplete input field.
 */
package app.ui.bindings;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

public final class SearchBarViews
{
    public final AppCompatImageView icon;
    public final AppCompatImageButton clearButton;
    public final AppCompatAutoCompleteTextView input;

    /**
     * The CardView argument is accepted but not stored, so code that needs the bar's card must
     * keep its own reference.
     */
    public SearchBarViews(CardView card, AppCompatImageView icon, AppCompatImageButton clearButton, AppCompatAutoCompleteTextView input) {
        this.icon = icon;
        this.clearButton = clearButton;
        this.input = input;
    }
}
