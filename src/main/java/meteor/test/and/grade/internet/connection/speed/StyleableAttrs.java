package meteor.test.and.grade.internet.connection.speed;

/**
 * The attribute sets that the custom views read by index; each is the generated styleable array of
 * res/values/attrs.xml, whose attributes are declared in the order of those indices.
 */
public final class StyleableAttrs {
    public static final int[] CIRCLE_ATTRS = R.styleable.Circle;
    public static final int[] SWITCH = R.styleable.Switch;

    private StyleableAttrs() {
    }
}
