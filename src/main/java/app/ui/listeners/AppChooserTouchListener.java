package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Drag handler that moves the view to the finger's screen position; the activity argument is
 * unused.
 */
public class AppChooserTouchListener implements View.OnTouchListener {

    public AppChooserTouchListener(AppChooserActivity activity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                v.setX(event.getRawX());
                v.setY(event.getRawY());
                break;
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
