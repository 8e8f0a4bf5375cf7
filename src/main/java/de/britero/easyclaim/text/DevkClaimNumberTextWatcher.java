package de.britero.easyclaim.text;

import android.text.Editable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Inserts the dots of yyyy.nn.nn.nnnnn.n while the user types digits.
 */
public class DevkClaimNumberTextWatcher extends ClaimNumberTextWatcher
{
	/**
	 * Digit counts after which a dot follows.
	 */
	private static final int[] DOT_AFTER_DIGITS = {4, 6, 8, 13};

	private String lastString = "";

	@Override
	protected void insertDelimiters(Editable s)
	{
		String original = s.toString();

		// Reformats only when the text grew, so a deleted dot is not put back at once.
		if (original.length() > lastString.length())
		{
			StringBuilder buffer = new StringBuilder(original.replace(".", ""));
			for (int i = DOT_AFTER_DIGITS.length - 1; i >= 0; i--)
			{
				if (buffer.length() > DOT_AFTER_DIGITS[i])
				{
					buffer.insert(DOT_AFTER_DIGITS[i], '.');
				}
			}

			String updated = buffer.toString();
			// The replace runs this watcher again; the equality check ends that loop.
			if (!original.equals(updated))
			{
				s.replace(0, original.length(), updated);
			}
		}

		lastString = s.toString();
	}

	@Override
	public void prepareInput(EditText editText)
	{
		editText.addTextChangedListener(this);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		editText.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
	}
}
