/*
 * Callback typed by a TestResult subtype, keyed by test id: start, per-task partial and final
 * results and errors, success with a result, and finish.
 */
package k.c.a.c.speedtest;

public interface ResultCallback<Result extends TestResult> {
    void onFinish(String testId);

    void onError(String testId, String taskName, String message);

    void onPartialResult(String testId, String taskName, Result result);

    void onResult(String testId, String taskName, Result result);

    void onStart(String testId);

    void onSuccess(String testId, Result result);
}
