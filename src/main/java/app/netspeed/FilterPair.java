/*
 * Holds two address maskers, one in the net masking field and one in the extension masking field,
 * both public and reassignable.
 */
package app.netspeed;

public class FilterPair {
    public AddressMasker netMaskingFilter;
    public AddressMasker extensionMaskingFilter;

    public FilterPair(AddressMasker netMaskingFilter, AddressMasker extensionMaskingFilter) {
        this.netMaskingFilter = netMaskingFilter;
        this.extensionMaskingFilter = extensionMaskingFilter;
    }
}
