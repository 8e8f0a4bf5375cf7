package de.britero.easyclaim.validation;

/**
 * A brand's claim number rules. The format check looks at the layout only; the full check adds the
 * brand's content rules.
 */
public interface IClaimNumberValidator
{
	boolean validateClaimNumber(String claimNumber);

	boolean validateClaimNumberFormat(String claimNumber);
}
