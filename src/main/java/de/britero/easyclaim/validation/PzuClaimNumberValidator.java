/*
 * Checks claim numbers of the form PL, a yyyyMMdd date and five digits. The format check runs
 * first, so parsing sees only digits at fixed places.
 */
package de.britero.easyclaim.validation;

/**
 * Claim numbers are "PL", a yyyyMMdd date and five digits. The date must be a real calendar day.
 */
public class PzuClaimNumberValidator implements IClaimNumberValidator
{
	/**
	 * February holds 28 here; validateClaimNumber adds the leap day.
	 */
	private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	@Override
	public boolean validateClaimNumber(String claimNumber)
	{
		if (!validateClaimNumberFormat(claimNumber))
		{
			return false;
		}

		// Characters 0 and 1 are "PL", 2 to 5 the year, 6 and 7 the month, 8 and 9 the day; the
		// last five digits are not checked further.
		int year = Integer.parseInt(claimNumber.substring(2, 6));
		int month = Integer.parseInt(claimNumber.substring(6, 8));
		int day = Integer.parseInt(claimNumber.substring(8, 10));

		// Month 0 or 13 is rejected here, before it could index outside DAYS_IN_MONTH.
		if (year < 1900 || month < 1 || month > 12 || day < 1)
		{
			return false;
		}

		// For example, PL20240229 passes because 2024 is a leap year and gives 29 days; PL20230229
		// fails with 28.
		int daysInMonth = DAYS_IN_MONTH[month - 1] + (month == 2 && isLeapYear(year) ? 1 : 0);
		return day <= daysInMonth;
	}

	@Override
	public boolean validateClaimNumberFormat(String claimNumber)
	{
		return claimNumber.matches("PL\\d{13}");
	}

	public boolean isLeapYear(int year)
	{
		// Gregorian rule: 1900 is not a leap year (divisible by 100, not by 400), 2000 is.
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}
}
