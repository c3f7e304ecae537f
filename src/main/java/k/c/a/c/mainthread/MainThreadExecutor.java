/*
 * Contract for posting a no-argument action that returns Unit to the main thread.
 */
package k.c.a.c.mainthread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MainThreadExecutor {
    void post(Function0<Unit> action);
}
