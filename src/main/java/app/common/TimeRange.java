/*
 * Fixed time spans in milliseconds, each built from an earlier constant, so declaration order
 * matters; a month counts as 31 days and ALL_TIME is 600 such months.
 */
package app.common;

public enum TimeRange {

    HOUR(3600000),
    DAY(HOUR.getLengthMillis() * 24),
    WEEK(DAY.getLengthMillis() * 7),
    MONTH(DAY.getLengthMillis() * 31),
    THREE_MONTHS(MONTH.getLengthMillis() * 3),
    ALL_TIME(MONTH.getLengthMillis() * 12 * 50);

    private long mLengthMillis;

    TimeRange(long lengthMillis) {
        this.mLengthMillis = lengthMillis;
    }

    public long getLengthMillis() {
        return this.mLengthMillis;
    }
}
