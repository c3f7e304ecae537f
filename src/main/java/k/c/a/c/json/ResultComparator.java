/*
 * Orders elements by comparing the time() of each, cast to TestResult, so any element that is not
 * a TestResult makes compare throw ClassCastException.
 */
package k.c.a.c.json;

import java.util.Comparator;

import k.c.a.c.speedtest.TestResult;
import kotlin.comparisons.ComparisonsKt;

public final class ResultComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((TestResult) first).time(), ((TestResult) second).time());
    }
}
