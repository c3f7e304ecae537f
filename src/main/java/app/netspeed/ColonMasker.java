/*
 * Masks colon-separated addresses by splitting on an escaped colon and rejoining with plain
 * colons.
 */
package app.netspeed;

public class ColonMasker extends SeparatorMasker {
    @Override
    public String getSplitPattern() {
        return "\\:";
    }

    @Override
    public String getJoinSeparator() {
        return ":";
    }
}
