/*
 * Receives test events, each tagged with a test id: start, partial and final TestResult, error
 * message, and finish.
 */
package k.c.a.c.speedtest;

public interface TestListener {
    void onError(String testId, String message);

    void onFinish(String testId);

    void onPartialResult(String testId, TestResult testResult);

    void onResult(String testId, TestResult testResult);

    void onStart(String testId);
}
