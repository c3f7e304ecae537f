/*
 * Five states a test can be in: ready, started, stopped, finished or error.
 */
package k.c.a.c.speedtest;

public enum TestState {
    READY,
    STARTED,
    STOPPED,
    FINISHED,
    ERROR,
    ;

}
