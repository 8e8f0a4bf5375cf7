package de.britero.easyclaim.validation;

/**
 * No brand rule: any non-empty claim number passes.
 */
public class BaseClaimNumberValidator implements IClaimNumberValidator
{
	@Override
	public boolean validateClaimNumber(String claimNumber)
	{
		return validateClaimNumberFormat(claimNumber);
	}

	@Override
	public boolean validateClaimNumberFormat(String claimNumber)
	{
		return claimNumber != null && !claimNumber.isEmpty();
	}
}
