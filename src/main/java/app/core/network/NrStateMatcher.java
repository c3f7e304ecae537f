package app.core.network;

import android.os.Build;
import android.telephony.ServiceState;

import java.util.regex.Pattern;

import app.core.DeviceApi;

/**
 * Tells from the service state whether an LTE connection is anchored to 5G (NR non-standalone),
 * which the network type alone does not show.
 */
public class NrStateMatcher {
    /**
     * Accepts the state as a word or as 3; \b keeps 30 or CONNECTED_X from matching.
     */
    private static final Pattern NR_CONNECTED = Pattern.compile("nrState\\s*=\\s*(CONNECTED|3)\\b");

    public final DeviceApi deviceApi;

    public NrStateMatcher(DeviceApi deviceApi) {
        this.deviceApi = deviceApi;
    }

    public boolean isNrConnected(ServiceState serviceState) {
        // A null state, or a device below Android 9, gives false.
        return serviceState != null && deviceApi.sdkVersion >= Build.VERSION_CODES.P
                && NR_CONNECTED.matcher(serviceState.toString()).find();
    }
}
