package app.speedtest;

import android.content.Context;

public interface SpeedTester {

    interface Listener {
    }

    void setListener(Listener listener);

    void initialize(Context context);

    boolean start();

    void shutdown(Context context);
}
