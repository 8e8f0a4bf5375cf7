/*
 * Returns one fixed phone number and ignores the identifier it is given.
 */
package de.britero.easyclaim.branding;

public class AllSecurPhoneNumberManager implements IPhoneNumberManager {

    @Override
    public String getPhoneNumber(String identifier) {
        return "030 55501 00001";
    }
}
