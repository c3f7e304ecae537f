/*
 * Orders AppConfig objects by appName with String.compareTo, which is case-sensitive; both names
 * must be non-null.
 */
package app.speedtest.model.performance;

import java.util.Comparator;

public final class AppNameComparator implements Comparator
{
    public static final AppNameComparator BY_NAME = new AppNameComparator();

    @Override
    public final int compare(Object obj1, Object obj2) {
        AppConfig app1 = (AppConfig) obj1;
        AppConfig app2 = (AppConfig) obj2;

        return app1.appName.compareTo(app2.appName);
    }
}
