/*
 * Runs when the hide animation of a chosen app slot ends. The dragged app goes back into the slot
 * list, the animated view leaves the layout, and the drag slot and holder are cleared.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.AnimationEndListener;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserHideAction implements AnimationEndListener {

    private final AppChooserActivity.AppSlot holder;
    private final View view;

    public AppChooserHideAction(AppChooserActivity.AppSlot holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        AppChooserActivity.addSlotView(holder.outer, holder.outer.dragSlot.app);
        view.setVisibility(View.GONE);
        // The drag slot is cleared only after addSlotView has read dragSlot.app; doing it first
        // would pass null to addSlotView.
        holder.outer.dragSlot.bindApp(null);
        holder.outer.dragSlot.markChosen(null);
        holder.app = null;
    }
}
