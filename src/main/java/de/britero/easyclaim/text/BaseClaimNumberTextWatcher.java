package de.britero.easyclaim.text;

import android.text.Editable;
import android.widget.EditText;

/**
 * No format of its own: the field takes any input and gets no delimiters.
 */
public class BaseClaimNumberTextWatcher extends ClaimNumberTextWatcher
{
	@Override
	protected void insertDelimiters(Editable s)
	{
	}

	@Override
	public void prepareInput(EditText editText)
	{
		editText.addTextChangedListener(this);
	}
}
