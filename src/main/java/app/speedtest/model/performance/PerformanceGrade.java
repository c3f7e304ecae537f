/*
 * Four grades from best to worst, valued 0 for AWESOME up to 3 for POOR.
 */
package app.speedtest.model.performance;

public enum PerformanceGrade
{
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3);

    private int mValue = 0;

    PerformanceGrade(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
