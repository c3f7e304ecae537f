package app.monster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.callback.DialogCallbacks;

/**
 * The mascot's speech bubble: a title, a message, optional content below them and up to two
 * buttons. A button runs its action and closes the bubble, unless the action opened it again.
 * displayState is SHOWN (0) while the bubble is open and HIDDEN (1) otherwise; mode is the kind of
 * dialog shown (0 a tip).
 */
public class DataHelper {
    public static final int SHOWN = 0;
    public static final int HIDDEN = 1;

    /** The bubble last opened, closed by clear(). */
    private static DataHelper current;
    /** How many times a bubble has been opened. */
    private static int opens;

    public final AnimatedView animatedView;
    public ViewGroup rootView;
    public View dialogView;
    public LinearLayout extensionLayout;
    public final List<View> views = new ArrayList<>();
    public View anchorView;
    public String title;
    public String message;
    public Button positiveButton;
    public Button negativeButton;
    public int displayState = HIDDEN;
    public int mode;
    /** Set while the rating prompt moves on to its thanks: its button then keeps the bubble open. */
    public boolean rateAccepted;

    /**
     * Without a bubble every view stays null, so show and dismiss change only the state. The
     * negative button starts hidden until setNegativeButton shows it.
     */
    public DataHelper(AnimatedView animatedView) {
        this.animatedView = animatedView;
        if (animatedView != null && animatedView.bubble != null) {
            rootView = animatedView.bubble;
            dialogView = rootView.findViewById(R.id.monsterDialog);
            extensionLayout = rootView.findViewById(R.id.layoutExtension);
            positiveButton = rootView.findViewById(R.id.monsterPositive);
            negativeButton = rootView.findViewById(R.id.monsterNegative);
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * current is never cleared, so each call dismisses the last bubble again and notifies the host
     * again.
     */
    public static void clear() {
        if (current != null) {
            current.dismiss();
        }
    }

    public void setPositiveButton(String text, View.OnClickListener action) {
        setButton(positiveButton, text, action);
    }

    public void setNegativeButton(String text, View.OnClickListener action) {
        setButton(negativeButton, text, action);
    }

    private void setButton(Button button, String text, View.OnClickListener action) {
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setOnClickListener(v -> {
            // opens is read before the action runs. If the action opens another bubble (3 becomes
            // 4), the dismiss below is skipped.
            int opened = opens;
            if (action != null) {
                action.onClick(v);
            }
            // A bubble that the action opened again (the next tip) stays open.
            if (!rateAccepted && opens == opened) {
                dismiss();
            }
        });
    }

    public void show(String title, String message, int mode) {
        this.title = title;
        this.message = message;
        this.mode = mode;
        prepare();
        open();
    }

    /** Shows the last title and message again with one button. */
    public void show(String buttonText, View.OnClickListener action) {
        setPositiveButton(buttonText, action);
        // This reuses the stored title, message and mode, so an earlier show must have set them.
        show(title, message, mode);
    }

    public void showWithContent(String title, String message, View content) {
        // show() empties the extension first, so the content must be added after it, not before.
        show(title, message, mode);
        if (extensionLayout != null && content != null) {
            // views is tracked alongside the layout so that prepare() clears both.
            views.add(content);
            extensionLayout.addView(content);
        }
    }

    /** Replaces the message of the open bubble. */
    public void infoText(String text) {
        message = text;
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.monsterMessage)).setText(text);
        }
    }

    /** Empties the content below the message. */
    public void prepare() {
        if (extensionLayout != null) {
            extensionLayout.removeAllViews();
        }
        views.clear();
    }

    /** Opens the bubble with the content already added below the message. */
    public void showExtension(int mode) {
        this.mode = mode;
        open();
    }

    /**
     * Without a bubble nothing opens and opens is not counted, so a button's action never counts
     * as reopening.
     */
    private void open() {
        if (rootView == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.monsterTitle)).setText(title);
        ((TextView) rootView.findViewById(R.id.monsterMessage)).setText(message);
        animatedView.hideTip();
        animatedView.show();
        rootView.setVisibility(View.VISIBLE);
        displayState = SHOWN;
        // Only the last opened bubble is kept for clear().
        current = this;
        opens++;
    }

    public void dismiss() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
        displayState = HIDDEN;
        // The host hears of every dismiss with the mode, even when the bubble was already hidden.
        if (animatedView != null && animatedView.host instanceof DialogCallbacks) {
            ((DialogCallbacks) animatedView.host).onDialogDismissed(mode);
        }
    }
}
