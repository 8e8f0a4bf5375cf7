/*
 * Reformats claim-number input while the user types: when the text grows, dashes are stripped and
 * one dash goes after the sixth character, so "AS2024" becomes "AS2024-".
 */
package de.britero.easyclaim.text;

import android.text.Editable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

public class AllianzClaimNumberTextWatcher extends ClaimNumberTextWatcher
{
	/**
	 * The last text this watcher saw, which tells typing apart from deleting.
	 */
	private String lastString = "";

	@Override
	protected void insertDelimiters(Editable s)
	{
		String original = s.toString();

		// Only growing text is reformatted, so deleting characters, including the dash, is left
		// alone.
		if (original.length() > lastString.length())
		{
			StringBuilder buffer = new StringBuilder(original.replace("-", ""));

			// With exactly six characters, index 6 is the end, so the dash is appended.
			if (buffer.length() > 5)
			{
				buffer.insert(6, '-');
			}

			String updated = buffer.toString();
			if (!original.equals(updated))
			{
				s.replace(0, original.length(), updated);
			}
		}

		// This is stored on every call so the next call can compare lengths.
		lastString = original;
	}

	@Override
	public void prepareInput(EditText editText)
	{
		editText.addTextChangedListener(this);

		// maximal 15 Zeichen Eingabe
		InputFilter[] filterArray = new InputFilter[1];
		// Fifteen characters fit a two-letter prefix, four digits, the dash and eight digits.
		filterArray[0] = new InputFilter.LengthFilter(15);
		editText.setFilters(filterArray);

		editText.setKeyListener(DigitsKeyListener.getInstance("AS1234567890-"));
	}
}
