package app.ui.listeners;

import androidx.appcompat.app.AppCompatActivity;

import app.animation.AnimationManager;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
    /** The entrance animation a LayoutReadyListener started, if any. */
    public AnimationManager animationManager;
}
