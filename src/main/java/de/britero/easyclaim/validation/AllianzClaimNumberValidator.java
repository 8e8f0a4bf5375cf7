package de.britero.easyclaim.validation;

import java.util.Date;

public class AllianzClaimNumberValidator implements IClaimNumberValidator
{
	@Override
	public boolean validateClaimNumber(String schadenNummer)
	{
		try
		{
			String[] schadenNummerSplit = schadenNummer.split("-");
			// Needs 15 characters and exactly one dash; the length of each part is not checked.
			if (schadenNummer.length() == 15 && schadenNummerSplit.length == 2)
			{
				// Anfangsteil
				String begin = schadenNummerSplit[0].substring(0, 2);

				//Jahrgang
				int year = Integer.parseInt(schadenNummerSplit[0].substring(2, 6));

				// Rest
				Integer.parseInt(schadenNummerSplit[1]);

				//aktuelles Jahr
				int actualYear = (new Date().getYear() + 1900);

				// Fehler, wenn keine Übereinstimmung
				return begin.equals(getPrefix()) && (year == actualYear || year == actualYear - 1);
			}

			// Fehler, wenn nicht korrektes Format
			return false;
		}
		catch (Exception ignored)
		{
		}

		// Fehler, wenn unerwarteter Fehler beim Auswerten
		return false;
	}

	/**
	 * The two letters every claim number of the brand starts with.
	 */
	protected String getPrefix()
	{
		return "AS";
	}

	@Override
	public boolean validateClaimNumberFormat(String claimNumber)
	{
		// Shape only: any two capitals and any four digits pass. Null is not caught here.
		return claimNumber.matches("[A-Z]{2}\\d{4}-\\d{8}");
	}
}
