/*
 * Immutable value holding nine location tuning settings: freshness time and distance, two
 * new-location timeouts, request expiration, update interval, number of updates, fastest update
 * interval and an integer age method. The constructor takes them in one order, and equals,
 * hashCode and toString all walk the fields in that same order rather than the declaration order.
 * Reordering constructor parameters therefore changes hash values and the text form, and because
 * most settings are longs, swapped arguments compile silently.
 */
package k.c.a.c.config;

import app.common.text.format.StringBuilders;

public final class LocationConfig {
    public final long distanceFreshnessInMeters;
    public final long freshnessTimeInMillis;
    /**
     * An int code that equality and hashing compare directly; no range check is made on it.
     */
    public final int locationAgeMethod;
    public final long locationRequestExpirationDurationMillis;
    public final int locationRequestNumberUpdates;
    public final long locationRequestUpdateFastestIntervalMillis;
    public final long locationRequestUpdateIntervalMillis;
    public final long newLocationForegroundTimeoutInMillis;
    public final long newLocationTimeoutInMillis;

    /**
     * Seven parameters are longs and two are ints, so positional mistakes among the longs are not
     * caught by the compiler; every value is stored unchecked.
     */
    public LocationConfig(long freshnessTimeInMillis, long distanceFreshnessInMeters, long newLocationTimeoutInMillis, long newLocationForegroundTimeoutInMillis, long locationRequestExpirationDurationMillis, long locationRequestUpdateIntervalMillis, int locationRequestNumberUpdates, long locationRequestUpdateFastestIntervalMillis, int locationAgeMethod) {
        this.freshnessTimeInMillis = freshnessTimeInMillis;
        this.distanceFreshnessInMeters = distanceFreshnessInMeters;
        this.newLocationTimeoutInMillis = newLocationTimeoutInMillis;
        this.newLocationForegroundTimeoutInMillis = newLocationForegroundTimeoutInMillis;
        this.locationRequestExpirationDurationMillis = locationRequestExpirationDurationMillis;
        this.locationRequestUpdateIntervalMillis = locationRequestUpdateIntervalMillis;
        this.locationRequestNumberUpdates = locationRequestNumberUpdates;
        this.locationRequestUpdateFastestIntervalMillis = locationRequestUpdateFastestIntervalMillis;
        this.locationAgeMethod = locationAgeMethod;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocationConfig)) {
            return false;
        }
        LocationConfig locationConfig = (LocationConfig) other;
        // Equal only when all nine settings match exactly; a difference in any one, including the
        // integer age method, makes the configs unequal.
        if (this.freshnessTimeInMillis == locationConfig.freshnessTimeInMillis && this.distanceFreshnessInMeters == locationConfig.distanceFreshnessInMeters && this.newLocationTimeoutInMillis == locationConfig.newLocationTimeoutInMillis && this.newLocationForegroundTimeoutInMillis == locationConfig.newLocationForegroundTimeoutInMillis && this.locationRequestExpirationDurationMillis == locationConfig.locationRequestExpirationDurationMillis && this.locationRequestUpdateIntervalMillis == locationConfig.locationRequestUpdateIntervalMillis && this.locationRequestNumberUpdates == locationConfig.locationRequestNumberUpdates && this.locationRequestUpdateFastestIntervalMillis == locationConfig.locationRequestUpdateFastestIntervalMillis && this.locationAgeMethod == locationConfig.locationAgeMethod) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long freshnessTimeInMillis = this.freshnessTimeInMillis;
        // Each long is folded to an int by XORing its high and low 32 bits, e.g. 2^32+5 folds to 5
        // XOR 1 = 4, then accumulated with the usual multiply-by-31 step; int overflow wraps
        // silently, which is harmless for hashing.
        int result = ((int) (freshnessTimeInMillis ^ (freshnessTimeInMillis >>> 32))) * 31;
        long distanceFreshnessInMeters = this.distanceFreshnessInMeters;
        result = (result + ((int) (distanceFreshnessInMeters ^ (distanceFreshnessInMeters >>> 32)))) * 31;
        long newLocationTimeoutInMillis = this.newLocationTimeoutInMillis;
        result = (result + ((int) (newLocationTimeoutInMillis ^ (newLocationTimeoutInMillis >>> 32)))) * 31;
        long newLocationForegroundTimeoutInMillis = this.newLocationForegroundTimeoutInMillis;
        result = (result + ((int) (newLocationForegroundTimeoutInMillis ^ (newLocationForegroundTimeoutInMillis >>> 32)))) * 31;
        long locationRequestExpirationDurationMillis = this.locationRequestExpirationDurationMillis;
        result = (result + ((int) (locationRequestExpirationDurationMillis ^ (locationRequestExpirationDurationMillis >>> 32)))) * 31;
        long locationRequestUpdateIntervalMillis = this.locationRequestUpdateIntervalMillis;
        // The two int settings are added as they are, with no folding; with every long zero,
        // locationRequestNumberUpdates = 1 and locationAgeMethod = 2, this line gives 0*31 + 1 =
        // 1.
        result = ((result + ((int) (locationRequestUpdateIntervalMillis ^ (locationRequestUpdateIntervalMillis >>> 32)))) * 31) + this.locationRequestNumberUpdates;
        long locationRequestUpdateFastestIntervalMillis = this.locationRequestUpdateFastestIntervalMillis;
        // Continuing that example, (1*31 + 0)*31 + 2 = 963 is the final hash.
        return ((result * 31) + ((int) (locationRequestUpdateFastestIntervalMillis ^ (locationRequestUpdateFastestIntervalMillis >>> 32)))) * 31 + this.locationAgeMethod;
    }

    @Override
    public String toString() {
        // Lists all nine settings in constructor order, with labels matching the field names, and
        // closes with a parenthesis.
        StringBuilder sb = StringBuilders.builderOf("LocationConfig(freshnessTimeInMillis=");
        sb.append(this.freshnessTimeInMillis);
        sb.append(", distanceFreshnessInMeters=");
        sb.append(this.distanceFreshnessInMeters);
        sb.append(", newLocationTimeoutInMillis=");
        sb.append(this.newLocationTimeoutInMillis);
        sb.append(", newLocationForegroundTimeoutInMillis=");
        sb.append(this.newLocationForegroundTimeoutInMillis);
        sb.append(", locationRequestExpirationDurationMillis=");
        sb.append(this.locationRequestExpirationDurationMillis);
        sb.append(", locationRequestUpdateIntervalMillis=");
        sb.append(this.locationRequestUpdateIntervalMillis);
        sb.append(", locationRequestNumberUpdates=");
        sb.append(this.locationRequestNumberUpdates);
        sb.append(", locationRequestUpdateFastestIntervalMillis=");
        sb.append(this.locationRequestUpdateFastestIntervalMillis);
        sb.append(", locationAgeMethod=");
        return StringBuilders.appendIntAndClose(sb, this.locationAgeMethod, ")");
    }
}
