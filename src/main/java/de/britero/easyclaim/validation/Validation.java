package de.britero.easyclaim.validation;

import android.content.Context;
import android.util.Patterns;

import de.britero.easyclaim.branding.BrandingManager;

import java.math.BigInteger;

/**
 * Input checks of the claim screens. Claim numbers are checked by the validator of the app's
 * branding.
 */
public class Validation
{
	public static final int MILEAGE_MIN = 1;
	public static final int MILEAGE_MAX = 999999;

	public static boolean isClaimNumberValid(Context context, String claimNumber)
	{
		return BrandingManager.getInstance(context).getClaimNumberValidator().validateClaimNumber(claimNumber);
	}

	public static boolean isClaimNumberFormatValid(Context context, String claimNumber)
	{
		return BrandingManager.getInstance(context).getClaimNumberValidator().validateClaimNumberFormat(claimNumber);
	}

	public static boolean isEmailValid(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isMileageValid(Integer mileage)
	{
		return mileage != null && mileage >= MILEAGE_MIN && mileage <= MILEAGE_MAX;
	}

	/**
	 * Country code, two check digits and up to 30 letters or digits, spaces ignored; the number
	 * with its first four characters moved to the end and letters as 10 to 35 must leave 1 mod 97.
	 */
	public static boolean isIbanValid(String iban)
	{
		String compact = iban.replace(" ", "").toUpperCase();
		if (!compact.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}"))
		{
			return false;
		}

		StringBuilder number = new StringBuilder();
		for (char c : (compact.substring(4) + compact.substring(0, 4)).toCharArray())
		{
			number.append(Character.digit(c, 36));
		}
		return new BigInteger(number.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}
}
