/*
 * Holds a name and an integer count; AppSpeedEntry reads the count as its saved value.
 */
package app.speedtest.model;

public class LabelCount
{
    public String name;
    public int count;

    public LabelCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
