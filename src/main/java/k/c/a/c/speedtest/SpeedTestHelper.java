package k.c.a.c.speedtest;

/**
 * Declares no members.
 */
public final class SpeedTestHelper {
}
