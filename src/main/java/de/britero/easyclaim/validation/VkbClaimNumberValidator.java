package de.britero.easyclaim.validation;

/**
 * Claim numbers are KRK or KRH, a two-digit year, an optional space and 3 to 6 digits.
 */
public class VkbClaimNumberValidator extends BaseClaimNumberValidator
{
	@Override
	public boolean validateClaimNumberFormat(String claimNumber)
	{
		return claimNumber.matches("KR[KH]\\d{2} ?\\d{3,6}");
	}
}
