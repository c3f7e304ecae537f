package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * The host of a mascot (AnimatedView): asked for a tip when the mascot is tapped.
 */
public interface MonsterHost {
    /**
     * Called when the mascot is tapped; the host answers with a tip.
     */
    void onMonsterClicked();
}
