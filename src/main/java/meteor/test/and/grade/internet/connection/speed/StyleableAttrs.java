package meteor.test.and.grade.internet.connection.speed;

/**
 * The attribute sets that the custom views read by index; each is the generated styleable array of
 * res/values/attrs.xml, whose attributes are declared in the order of those indices.
 */
public final class StyleableAttrs {
    public static final int[] CIRCLE_ATTRS = R.styleable.Circle;
    public static final int[] SWITCH = R.styleable.Switch;
    public static final int[] CIRCULAR_TEXT_VIEW_ATTRS = R.styleable.CircularTextView;
    public static final int[] TIME_SLIDER = R.styleable.TimeSlider;
    public static final int[] searchCardView = R.styleable.SearchCardView;

    private StyleableAttrs() {
    }
}
