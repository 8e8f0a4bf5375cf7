package de.britero.easyclaim.branding;

/**
 * The brand's support number for a claim.
 */
public interface IPhoneNumberManager {

    String getPhoneNumber(String identifier);
}
