package app.monster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.callbacks.DialogCallback;
import app.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callback.MonsterHost;
import meteor.test.and.grade.internet.connection.speed.callback.MonsterListener;

/**
 * The mascot ("monster") in the corner of a screen. Tapping it asks the host for a tip, its X
 * turns it off; tips show in its speech bubble (DataHelper). A tip set as the pending action runs
 * once the mascot is attached and laid out.
 */
public class AnimatedView {
    public ViewGroup root;
    public View view;
    public View monster;
    public ViewGroup bubble;
    public TextView tipView;
    public boolean ready;
    public DialogCallback pendingAction;
    public MonsterHost host;

    public void attachTo(ViewGroup root) {
        this.root = root;
        // It is inflated without attaching, then added once by hand; view is the layout's own
        // root.
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.monster_view, root, false);
        root.addView(view);
        monster = view.findViewById(R.id.monsterImage);
        bubble = view.findViewById(R.id.monsterBubble);
        tipView = view.findViewById(R.id.monsterTip);
        // Taps do nothing while no host is set.
        monster.setOnClickListener(v -> {
            if (host != null) {
                host.onMonsterClicked();
            }
        });
        view.findViewById(R.id.monsterClose).setOnClickListener(v -> {
            // Closing reaches only hosts that also implement MonsterListener.
            if (host instanceof MonsterListener) {
                ((MonsterListener) host).onMonsterClosed();
            }
        });
        // This runs only after attach and layout, so ready stays false until then and a tip set
        // earlier waits in pendingAction.
        view.post(() -> {
            ready = true;
            if (pendingAction != null) {
                pendingAction.showTip();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** True while the speech bubble is open. */
    public boolean isExpanded() {
        return bubble != null && bubble.getVisibility() == View.VISIBLE;
    }

    public boolean shouldShow() {
        return AppPreferences.getInstance().isMonsterEnabled();
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Hiding also closes the bubble and tip, so a later show() starts from the plain mascot.
        showIntro();
    }

    /** Back to the plain mascot: the bubble and the hint close. */
    public void showIntro() {
        if (bubble != null) {
            bubble.setVisibility(View.GONE);
        }
        hideTip();
    }

    /** Drops the tip of the page being left. */
    public void reset() {
        pendingAction = null;
        showIntro();
    }

    public void attractAttention() {
        // This shakes only while the mascot is visible; monster is non-null only after attachTo
        // set view.
        if (monster != null && view.getVisibility() == View.VISIBLE) {
            monster.startAnimation(AnimationUtils.loadAnimation(monster.getContext(), R.anim.anim_shake));
        }
    }

    /** Lays the open bubble out again, e.g. after the drawer moved over it. */
    public void refresh() {
        if (isExpanded()) {
            bubble.requestLayout();
        }
    }

    public void refreshTip() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.startAnimation(AnimationUtils.loadAnimation(tipView.getContext(), R.anim.anim_shake));
        }
    }

    public void showRunSpeedTestHint() {
        // The hint never covers an open bubble, and only shows while the mascot is visible.
        if (tipView != null && view.getVisibility() == View.VISIBLE && !isExpanded()) {
            tipView.setText(R.string.monster_hint_run_speedtest);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
