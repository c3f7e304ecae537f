/*
 * Masks dot-separated addresses, splitting on an escaped dot because a bare dot in a regex matches
 * any character.
 */
package app.netspeed;

public class DotMasker extends SeparatorMasker {
    @Override
    public String getSplitPattern() {
        return "\\.";
    }

    @Override
    public String getJoinSeparator() {
        return ".";
    }
}
