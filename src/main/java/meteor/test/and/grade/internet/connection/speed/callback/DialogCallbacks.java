package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Told when a mascot dialog (DataHelper) is closed; the code is the dialog's mode.
 */
public interface DialogCallbacks {
    /**
     * Called once the dialog is closed; code is the mode it showed.
     */
    void onDialogDismissed(int code);
}
