/*
 * Gathers the main screen's root layout, its nested view holders, two floating action buttons, an
 * image and a search card into one holder of final fields.
 */
package app.ui.bindings;

import android.widget.ImageView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

public final class MainScreenViews
{
    public final ConstraintLayout root;
    public final ImageView image;
    /**
     * header, content, summary, details and footer are holders from this package, so the views
     * nested in them are reached through them, as with details.button.
     */
    public final SpeedResultCardViews header;
    public final HeaderLayoutViews content;
    public final SummaryViews summary;
    public final DetailCardViews details;
    public final FloatingActionButton locateMeButton;
    public final FloatingActionButton locationSearchButton;
    /**
     * searchCard is a custom view type rather than a holder like the neighbouring fields.
     */
    public final SearchCardView searchCard;
    public final RatingCardViews footer;

    /**
     * The barrier argument is not stored. Note that image comes after locateMeButton in the argument
     * list, so positional callers must keep that order.
     */
    public MainScreenViews(ConstraintLayout root, SpeedResultCardViews header, HeaderLayoutViews content, SummaryViews summary, DetailCardViews details, FloatingActionButton locateMeButton, ImageView image, FloatingActionButton locationSearchButton, SearchCardView searchCard, RatingCardViews footer, Barrier barrier) {
        // Every field except the dropped barrier is assigned here, so each final field holds the
        // argument of the same name.
        this.root = root;

        this.header = header;
        this.content = content;
        this.summary = summary;
        this.details = details;

        this.locateMeButton = locateMeButton;
        this.image = image;
        this.locationSearchButton = locationSearchButton;

        this.searchCard = searchCard;
        this.footer = footer;
    }
}
