package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Told when the user closes the mascot with its X.
 */
public interface MonsterListener {
    /**
     * Called when the user taps the mascot's X.
     */
    void onMonsterClosed();
}
