package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Marks the host of the speed test page.
 */
public interface SpeedTestHost {
}
