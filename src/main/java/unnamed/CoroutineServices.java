/*
 * Supplies fixed coroutine service lists: each method builds a one-element array holding the
 * Android implementation and returns an iterator over it. Any failure while building is rethrown
 * as a ServiceConfigurationError carrying the original message and cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class CoroutineServices {
    public static Iterator<CoroutineExceptionHandler> getCoroutineExceptionHandlers() {
        try {
            CoroutineExceptionHandler[] results = new CoroutineExceptionHandler[1];
            results[0] = new AndroidExceptionPreHandler();
            return Arrays.asList(results).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator<MainDispatcherFactory> getMainDispatcherFactories() {
        try {
            MainDispatcherFactory[] results = new MainDispatcherFactory[1];
            // Exactly one factory is returned, so the Android dispatcher factory is the only
            // candidate offered.
            results[0] = new AndroidDispatcherFactory();
            return Arrays.asList(results).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
