/*
 * Immutable pairing of a name with a boolean enabled flag.
 */
package app.netspeed;

public class NamedFlag {

    public final boolean enabled;
    public final String  name;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        enabled = flag;
    }
}
