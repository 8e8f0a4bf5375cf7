/*
 * Checks VkbClaimNumberValidator's full check and its format check against fixed lists of numbers
 * expected to pass and to fail, using a new validator for each number and naming the number in the
 * failure message.
 */
package de.britero.easyclaim.test;

import android.test.InstrumentationTestCase;

import de.britero.easyclaim.validation.VkbClaimNumberValidator;

public class VkbClaimNumberValidatorTest extends InstrumentationTestCase
{
	public void testValidateClaimNumber() throws Exception
	{
		String[] validNumbers = new String[]{"KRK15123456", "KRK141234", "KRH15123", "KRH14 12345"};
		for (String number : validNumbers)
		{
			assertTrue(number + " is not valid", new VkbClaimNumberValidator().validateClaimNumber(number));
		}

		String[] invalidNumbers = new String[]{"KRK151234567", "KRK14", "KXH15123", "561412345"};
		for (String number : invalidNumbers)
		{
			assertFalse(number + " is valid", new VkbClaimNumberValidator().validateClaimNumber(number));
		}
	}

	public void testValidateClaimNumberFormat() throws Exception
	{
		// The format check must accept the same numbers as the full check, including one that
		// contains a space.
		String[] validNumbers = new String[]{"KRK15123456", "KRK141234", "KRH15123", "KRH14 12345"};
		for (String number : validNumbers)
		{
			assertTrue(number + " is not valid", new VkbClaimNumberValidator().validateClaimNumberFormat(number));
		}

		// Besides a too-long and a too-short number, this list expects a leading digit and an
		// extra letter to fail.
		String[] invalidNumbers = new String[]{"2KRK1512345", "KRK121234567", "KRK14", "KXHF15123", "561412345"};
		for (String number : invalidNumbers)
		{
			assertFalse(number + " is valid", new VkbClaimNumberValidator().validateClaimNumberFormat(number));
		}
	}
}
