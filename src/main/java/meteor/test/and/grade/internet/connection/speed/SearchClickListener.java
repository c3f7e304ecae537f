/*
 * Handles clicks on a search card's buttons: one listener class serves two actions, chosen by the
 * kind given at construction, and acts on the SearchCardView passed as target. Kind 0 dismisses
 * the input's suggestion dropdown and runs the card's optional close callback; kind 1 empties the
 * input field.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.view.View;
import android.widget.AutoCompleteTextView;

import kotlin.jvm.functions.Function0;

import app.ui.bindings.SearchBarViews;

public final class SearchClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public SearchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which of the search card's buttons this listener serves
        switch(this.kind) {
            case 0:
                ((SearchCardView)this.target).getBinding().input.dismissDropDown();
                // The close callback may be unset, so it runs only when present, after the
                // dropdown has already been dismissed.
                Function0 closeClick = ((SearchCardView)this.target).getCloseClick();
                if (closeClick != null) {
                    closeClick.invoke();
                }
                break;
            case 1:
                SearchBarViews views = ((SearchCardView)this.target).getBinding();
                AutoCompleteTextView input;
                if (views != null) {
                    input = views.input;
                } else {
                    input = null;
                }

                if (input != null) {
                    input.setText("");
                }
                break;
            default:
                // Any kind other than 0 or 1 throws a NullPointerException when clicked.
                throw null;
        }

    }
}
