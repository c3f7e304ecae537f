/*
 * One-shot global layout listener. Once the view has been laid out, it builds an AnimationManager
 * over it, stores the manager on the owning activity and starts it.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.animation.AnimationManager;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BaseActivity owner;
    private final View view;

    public LayoutReadyListener(BaseActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, because global layout fires on every later layout
        // pass and would otherwise build and start a new manager each time.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.animationManager = new AnimationManager((ViewGroup) view, 100, true);
        owner.animationManager.start();
    }
}
