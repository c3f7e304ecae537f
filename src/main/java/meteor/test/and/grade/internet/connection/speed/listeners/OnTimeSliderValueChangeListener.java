package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Told when the user picks another range on a TimeSlider (0 day, 1 week, 2 month, 3 three months).
 */
public interface OnTimeSliderValueChangeListener {
    /**
     * value is the range index, 0 to 3, as listed above.
     */
    void onValueChange(int value);
}
