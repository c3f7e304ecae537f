/*
 * Runs when the show animation of an app slot ends. The slot's own view is made visible and the
 * view that was animated is set to GONE, so it also leaves the layout.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.AnimationEndListener;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserShowAction implements AnimationEndListener {

    private final AppChooserActivity.AppSlot holder;
    private final View view;

    public AppChooserShowAction(AppChooserActivity.AppSlot holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        holder.view.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }
}
