/* Stand-in for Play services location, which the host lacks: only the members the app calls. */
package com.google.android.gms.location;

/** How often and how precisely locations are wanted; numUpdates ends the request after that many. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    public int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // There is no check for a positive count in this stub, unlike Play services, which throws
        // for zero or less.
        this.numUpdates = numUpdates;
        return this;
    }
}
