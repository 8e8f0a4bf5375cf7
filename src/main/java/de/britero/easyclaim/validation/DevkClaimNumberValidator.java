package de.britero.easyclaim.validation;

/**
 * Claim numbers look like yyyy.nn.nn.nnnnn.n; the last digit is a check digit of the 13 digits
 * before it.
 */
public class DevkClaimNumberValidator implements IClaimNumberValidator
{
	@Override
	public boolean validateClaimNumber(String claimNumber)
	{
		if (!validateClaimNumberFormat(claimNumber))
		{
			return false;
		}

		String digits = claimNumber.replace(".", "");
		int last = digits.length() - 1;

		// Weights 2 to 7, repeating from the rightmost digit before the check digit.
		int sum = 0;
		for (int i = 0; i < last; i++)
		{
			sum += (digits.charAt(last - 1 - i) - '0') * (2 + i % 6);
		}

		return (11 - sum % 11) % 10 == digits.charAt(last) - '0';
	}

	@Override
	public boolean validateClaimNumberFormat(String claimNumber)
	{
		return claimNumber.matches("\\d{4}\\.\\d{2}\\.\\d{2}\\.\\d{5}\\.\\d");
	}
}
