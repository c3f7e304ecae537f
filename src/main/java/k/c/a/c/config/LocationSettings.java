/*
 * Immutable value recording whether location is enabled, whether GPS is usable and whether a
 * network is present. A mask constructor can force chosen flags to false before storing them, and
 * equality, hashing and text output cover all three flags.
 */
package k.c.a.c.config;

import app.common.text.format.StringBuilders;

public final class LocationSettings {
    public final boolean gpsUsable;
    public final boolean locationEnabled;
    public final boolean networkPresent;

    public LocationSettings() {
        // Mask 7 sets bits 1, 2 and 4, so all three flags are forced false and the no-argument
        // instance has every flag false.
        this(false, false, false, 7);
    }

    public LocationSettings(boolean locationEnabled, boolean gpsUsable, boolean networkPresent) {
        this.locationEnabled = locationEnabled;
        this.gpsUsable = gpsUsable;
        this.networkPresent = networkPresent;
    }

    // Each set bit of the mask replaces the matching argument with false
    public LocationSettings(boolean locationEnabled, boolean gpsUsable, boolean networkPresent, int mask) {
        // For example, arguments true, true, true with mask 2 give locationEnabled true, gpsUsable
        // false, networkPresent true.
        this((mask & 1) != 0 ? false : locationEnabled, (mask & 2) != 0 ? false : gpsUsable, (mask & 4) != 0 ? false : networkPresent);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocationSettings)) {
            return false;
        }
        LocationSettings locationSettings = (LocationSettings) other;
        if (this.locationEnabled == locationSettings.locationEnabled && this.gpsUsable == locationSettings.gpsUsable && this.networkPresent == locationSettings.networkPresent) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int locationEnabledBit = this.locationEnabled ? 1 : 0;
        // Each ternary leaves the bit as 0 or 1, so the hash is enabled*961 + gps*31 + network;
        // true, false, true gives 31, then 31*31 = 961, then 961+1 = 962.
        int result = (locationEnabledBit != 0 ? 1 : locationEnabledBit) * 31;
        int gpsUsableBit = this.gpsUsable ? 1 : 0;
        int withGps = (result + (gpsUsableBit != 0 ? 1 : gpsUsableBit)) * 31;
        int networkPresentBit = this.networkPresent ? 1 : 0;
        return withGps + (networkPresentBit == 0 ? networkPresentBit : 1);
    }

    @Override
    public String toString() {
        // Writes the three flags in constructor order as true or false and closes with a
        // parenthesis.
        StringBuilder sb = StringBuilders.builderOf("LocationSettings(locationEnabled=");
        sb.append(this.locationEnabled);
        sb.append(", gpsUsable=");
        sb.append(this.gpsUsable);
        sb.append(", networkPresent=");
        return StringBuilders.appendBooleanAndClose(sb, this.networkPresent, ")");
    }
}
