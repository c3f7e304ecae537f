/*
 * Touch listener that makes a view follow the finger, placing it at the touch point on down and
 * move events.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserTouchListener implements View.OnTouchListener {

    public AppChooserTouchListener(AppChooserActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                // setX and setY are within the parent, so its place on the screen is taken off.
                int[] parent = new int[2];
                ((View) v.getParent()).getLocationOnScreen(parent);
                v.setX(event.getRawX() - parent[0]);
                v.setY(event.getRawY() - parent[1]);
                break;
            }
        }
        // Returning true for every action, including up and cancel, consumes the gesture, so the
        // view keeps getting the move events after the down event.
        return true;
    }
}
