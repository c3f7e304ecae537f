package app.callbacks;

/**
 * A tip waiting for the mascot (MonsterView): shown once the mascot is ready.
 */
public interface DialogCallback {
    void showTip();
}
