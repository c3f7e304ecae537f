/*
 * Contract for turning an address string into a masked form for display.
 */
package app.netspeed;

public interface AddressMasker {

    public String mask(String address);

}
