package de.britero.easyclaim.text;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Limits input to the at most 12 characters of KRK/KRH, a two-digit year, a space and 3 to 6
 * digits.
 */
public class VkbClaimNumberTextWatcher extends BaseClaimNumberTextWatcher
{
	@Override
	public void prepareInput(EditText editText)
	{
		super.prepareInput(editText);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		editText.setKeyListener(DigitsKeyListener.getInstance("KRH1234567890 "));
	}
}
