/*
 * Gives every claim the same fixed support number and ignores the identifier.
 */
package de.britero.easyclaim.branding;

public class WwPhoneNumberManager implements IPhoneNumberManager {

    @Override
    public String getPhoneNumber(String identifier) {
        return "0305550100004";
    }
}
