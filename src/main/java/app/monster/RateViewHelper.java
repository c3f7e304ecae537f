/*
 * Inflates the prompt's row of stars with no parent and wires each star to setRating, which stores
 * the count, redraws the stars and enables the dialog's positive button.
 */
package app.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The five stars of the rating prompt, shown in the mascot's bubble (dialog). A tap on a star sets
 * the rating and allows the "rate" button.
 */
public class RateViewHelper {
    public final Context context;
    public final DataHelper dialog;
    public final View view;
    public final LinearLayout starsView;
    public int rating;

    public RateViewHelper(MainActivity activity, DataHelper dialog) {
        this.context = activity;
        this.dialog = dialog;
        view = LayoutInflater.from(activity).inflate(R.layout.monster_rate_view, null);
        starsView = view.findViewById(R.id.layoutStars);
        for (int i = 0; i < starsView.getChildCount(); i++) {
            // A fresh value is captured on each pass, so child i sets rating i + 1 and the first
            // star gives 1.
            final int stars = i + 1;
            starsView.getChildAt(i).setOnClickListener(v -> setRating(stars));
        }
    }

    public void setRating(int stars) {
        rating = stars;
        // Children before index stars are filled, so a rating of 3 fills children 0 to 2; each
        // child must be an ImageButton or the cast throws.
        for (int i = 0; i < starsView.getChildCount(); i++) {
            ((ImageButton) starsView.getChildAt(i)).setImageResource(i < stars ? R.drawable.star_fill : R.drawable.star_empty);
        }
        // DataHelper leaves positiveButton null when the mascot has no bubble.
        if (dialog != null && dialog.positiveButton != null) {
            dialog.positiveButton.setEnabled(true);
        }
    }
}
