package app.core;

import android.os.Build;

/** The platform version the device runs, behind one shared instance. */
public final class DeviceApi {
    private static final DeviceApi INSTANCE = new DeviceApi();

    /**
     * Read once when the class loads; the device's level doesn't change while running.
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;

    private DeviceApi() {
    }

    public static DeviceApi getInstance() {
        return INSTANCE;
    }
}
