package de.britero.easyclaim.text;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Limits input to the 15 characters of PL + yyyyMMdd + five digits.
 */
public class PzuClaimNumberTextWatcher extends BaseClaimNumberTextWatcher
{
	@Override
	public void prepareInput(EditText editText)
	{
		super.prepareInput(editText);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		editText.setKeyListener(DigitsKeyListener.getInstance("PL1234567890"));
	}
}
