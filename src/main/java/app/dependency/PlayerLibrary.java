/*
 * Maps each supported player library to the fully qualified class name stored with it, which
 * getClassName returns.
 */
package app.dependency;

public enum PlayerLibrary {
    EXOPLAYER("com.google.android.exoplayer2.SimpleExoPlayer"),
    ;

    private final String className;

    PlayerLibrary(String className) {
        this.className = className;
    }

    public final String getClassName() {
        return this.className;
    }
}
