/*
 * Lets subclasses supply a regex to split on and a literal to rejoin with; mask rebuilds the
 * address from these two pieces.
 */
package app.netspeed;

public abstract class SeparatorMasker implements AddressMasker {
    /**
     * Passed to String.split as a regex, so any metacharacters in it must be escaped.
     */
    public abstract String getSplitPattern();

    public abstract String getJoinSeparator();

    // Replaces the last two segments of the address with "x".
    @Override
    public String mask(String address) {
        if (address == null || address.isEmpty()) return address;

        String[] segments = address.split(getSplitPattern());
        StringBuilder builder = new StringBuilder();
        int last = segments.length - 2;

        for (int i = 0; i < segments.length; i++) {
            if (i < last) {
                builder.append(segments[i]);
            } else {
                builder.append("x");
            }
            if (i < segments.length - 1) {
                builder.append(getJoinSeparator());
            }
        }

        return builder.toString();
    }
}
