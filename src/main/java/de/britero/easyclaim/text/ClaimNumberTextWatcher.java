package de.britero.easyclaim.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A brand's claim number input: prepareInput sets up the field, and every change runs
 * insertDelimiters.
 */
public abstract class ClaimNumberTextWatcher implements TextWatcher
{
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		insertDelimiters(s);
	}

	protected abstract void insertDelimiters(Editable s);

	public abstract void prepareInput(EditText editText);
}
