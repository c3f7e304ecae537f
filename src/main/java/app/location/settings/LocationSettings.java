/*
 * Immutable value that records only whether location is enabled. Equality and hash depend on that
 * flag alone, with hash 1 for enabled and 0 otherwise. The no-argument form means disabled.
 */
package app.location.settings;

public final class LocationSettings {

    public final boolean locationEnabled;

    public LocationSettings() {
        this.locationEnabled = false;
    }

    public LocationSettings(boolean locationEnabled, int defaultsMask) {
        // Bit 0 of defaultsMask overrides the argument with false: (true, 1) and (true, 3) give
        // false, while (true, 2) gives true.
        if ((defaultsMask & 1) != 0) {
            this.locationEnabled = false;
        } else {
            this.locationEnabled = locationEnabled;
        }
    }

    public LocationSettings(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof LocationSettings) && this.locationEnabled == ((LocationSettings) obj).locationEnabled;
        }
        return true;
    }
    
    public int hashCode() {
        if (this.locationEnabled) {
            return 1;
        }
        return 0;
    }

    public String toString() {
        return "LocationSettings(locationEnabled=" + this.locationEnabled + ")";
    }
}
