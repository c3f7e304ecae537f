package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Marks the host of the history list.
 */
public interface HistoryHost {
}
