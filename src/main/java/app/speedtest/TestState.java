package app.speedtest;

/**
 * The steps of a speed test as the screen shows them. Each step carries an error flag that the
 * engine sets when that step fails.
 */
public enum TestState {
    NOT_STARTED,
    PING_RUNNING,
    DL_PREPARING,
    DL_RUNNING,
    UL_PREPARING,
    UL_RUNNING,
    UL_STARTED,
    UL_FINISHED,
    JUST_COMPLETED;

    /**
     * Each constant is one shared instance, so its flag stays set for every user until
     * setError(false).
     */
    private boolean error;

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
