package de.britero.easyclaim.text;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Reuses the dash insertion of the Allianz watcher; only the accepted letters differ.
 */
public class AllSecurClaimNumberTextWatcher extends AllianzClaimNumberTextWatcher
{
	/**
	 * Anpassen des Schadeneingabefelds:
	 * <ul>
	 * <li>Feldlänge: Max. 15 Zeichen</li>
	 * <li>Feld akzeptiert nur Zeichen AR 0123456789-</li>
	 * </ul>
	 *
	 * @param editText Eingabefeld für Schadennummer
	 */
	@Override
	public void prepareInput(EditText editText)
	{
		editText.addTextChangedListener(this);

		// maximal 15 Zeichen Eingabe
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(15);
		editText.setFilters(filterArray);

		// A and R replace A and S; the key listener limits which characters can be typed, not
		// where they go.
		editText.setKeyListener(DigitsKeyListener.getInstance("AR1234567890-"));
	}
}
