/*
 * Click handler for one star in the message screen's rating row. Each star has its own listener
 * that holds the value the star sets.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageButton;

import app.common.Analytics;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class MonsterRateClickListener implements View.OnClickListener {
    private final MessageMonsterActivity activity;
    /**
     * The value this star sets, which is also the number of stars filled once it is chosen.
     */
    private final int rating;

    public MonsterRateClickListener(MessageMonsterActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onClick(View view) {
        // Tapping the star that is already chosen changes nothing and sends no event.
        if (activity.ratingValue != rating) {
            activity.ratingValue = rating;
            Analytics.INSTANCE.trackEvent(
                        "message_monster_activity",
                        "monster_message_rate_value_changed", "rate",
                        rating
                );

            // Stars whose index is below rating are filled and the rest emptied. For rating 3 on
            // five stars, indices 0 to 2 fill and indices 3 and 4 empty.
            for (int i = 0; i < activity.ratingStars.length; i++) {
                int resId = i < this.rating ?
                        R.drawable.star_fill :
                        R.drawable.star_empty;
                ImageButton star = activity.ratingStars[i];
                star.setImageResource(resId);
            }
        }
    }
}
