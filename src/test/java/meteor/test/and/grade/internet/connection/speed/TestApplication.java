package meteor.test.and.grade.internet.connection.speed;

import java.lang.reflect.Method;

import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric runs the app's own Application under this name in tests; Koin is global, so it is
 * stopped after each test for the next test's Application to start it again.
 */
public class TestApplication extends Application implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Runs after every test, so each test's Application starts Koin afresh.
     */
    @Override
    public void afterTest(Method method) {
        GlobalContextExtKt.stopKoin();
    }
}
