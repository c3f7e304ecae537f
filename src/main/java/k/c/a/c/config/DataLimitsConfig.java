/*
 * Immutable value holding a download speed threshold, an upload speed threshold and a check
 * duration in milliseconds. Equality, hashing and text output are each built field by field over
 * all three values, in constructor order.
 */
package k.c.a.c.config;

import app.common.text.format.StringBuilders;

public final class DataLimitsConfig {
    public final long checkSpeedMs;
    public final long downloadSpeedThreshold;
    public final long uploadSpeedThreshold;

    /**
     * Arguments come in the order download, upload, check time, which differs from the field
     * declaration order; swapping two longs here compiles without error.
     */
    public DataLimitsConfig(long downloadSpeedThreshold, long uploadSpeedThreshold, long checkSpeedMs) {
        this.downloadSpeedThreshold = downloadSpeedThreshold;
        this.uploadSpeedThreshold = uploadSpeedThreshold;
        this.checkSpeedMs = checkSpeedMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataLimitsConfig)) {
            return false;
        }
        DataLimitsConfig dataLimitsConfig = (DataLimitsConfig) other;
        // Two configs are equal only when all three longs match exactly.
        if (this.downloadSpeedThreshold == dataLimitsConfig.downloadSpeedThreshold && this.uploadSpeedThreshold == dataLimitsConfig.uploadSpeedThreshold && this.checkSpeedMs == dataLimitsConfig.checkSpeedMs) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long downloadSpeedThreshold = this.downloadSpeedThreshold;
        // Each long is folded to an int by XORing its high and low 32 bits, so -1L folds to 0; the
        // folds combine as ((download*31)+upload)*31+check, e.g. 1, 2, 3 gives 31, then (31+2)*31
        // = 1023, then 1023+3 = 1026.
        int result = ((int) (downloadSpeedThreshold ^ (downloadSpeedThreshold >>> 32))) * 31;
        long uploadSpeedThreshold = this.uploadSpeedThreshold;
        result = (result + ((int) (uploadSpeedThreshold ^ (uploadSpeedThreshold >>> 32)))) * 31;
        long checkSpeedMs = this.checkSpeedMs;
        return result + ((int) (checkSpeedMs ^ (checkSpeedMs >>> 32)));
    }

    @Override
    public String toString() {
        // The labels in the output describe the thresholds as kilobytes per second and the
        // duration as checkSpeedForMs, so they do not match the field names; anything that parses
        // this text must use these labels.
        StringBuilder sb = StringBuilders.builderOf("DataLimitsConfig(downloadSpeedThresholdKilobytesPerSeconds=");
        sb.append(this.downloadSpeedThreshold);
        sb.append(", uploadSpeedThresholdKilobytesPerSeconds=");
        sb.append(this.uploadSpeedThreshold);
        sb.append(", checkSpeedForMs=");
        return StringBuilders.appendLongAndClose(sb, this.checkSpeedMs, ")");
    }
}
