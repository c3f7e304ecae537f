/*
 * Pairs a host name with a list of named flags; the list reference is stored as given, not copied.
 */
package app.netspeed;

import java.util.ArrayList;

public class HostRecord {

    public final String host;
    public final ArrayList<NamedFlag> entries;

    public HostRecord(String host, ArrayList<NamedFlag> entries) {
        this.host = host;
        this.entries = entries;
    }
}
