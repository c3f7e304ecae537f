/*
 * Interpolates linearly between two packed colours, alpha included.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

/**
 * Blends two ARGB colours channel by channel.
 */
public class ArgbEvaluator {
    private final int from;
    private final int to;

    public ArgbEvaluator(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int evaluate(float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (from >>> shift) & 0xff;
            int end = (to >>> shift) & 0xff;
            // Each byte is blended on its own and stays within 0..255 for fractions in 0..1. For
            // example, 0x00 to 0xFF at 0.5 gives 0 + round(127.5) = 128.
            result |= (start + Math.round(fraction * (end - start))) << shift;
        }
        return result;
    }
}
