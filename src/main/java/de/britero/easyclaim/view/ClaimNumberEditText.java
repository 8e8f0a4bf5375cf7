/*
 * EditText that keeps a fixed prefix at the start of its text and can keep the cursor from moving
 * in front of a given position. A non-empty prefix passed to setPrefix registers an inner watcher
 * and click and focus listeners. A click or focus change on an empty field writes in the prefix,
 * and the watcher restores the prefix when the text shrinks to two characters or fewer.
 */
package de.britero.easyclaim.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ClaimNumberEditText extends EditText implements View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * -1 turns the cursor block off; any other value is the lowest position the selection start
	 * may take.
	 */
	private int blockCursorUntilPosition = -1;

	private String prefix;

	private ClaimNumberEditTextTextWatcher claimNumberEditTextTextWatcher;

	public ClaimNumberEditText(Context context)
	{
		super(context);
		initialize();
	}

	public ClaimNumberEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public ClaimNumberEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize()
	{
	}

	private void insertPrefix()
	{
		if (getText().length() == 0)
		{
			setText(prefix);
			// Moves the cursor behind the prefix later on the UI thread, once setText has
			// returned.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					setSelection(getText().length());
				}
			});
		}
	}

	/**
	 * Ensures that the cursor can't move before {@code blockCursorUntilPosition}.
	 *
	 * @param selStart  start of the new selection
	 * @param selEnd    end of the new selection
	 */

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);
		// With position 2 and text "AS12", a tap at 0 moves the cursor to 2. The length check
		// keeps setSelection from pointing past the end of a shorter text.
		if (blockCursorUntilPosition > -1 && selStart <= blockCursorUntilPosition && length() >= blockCursorUntilPosition)
		{
			setSelection(blockCursorUntilPosition);
		}
	}

	@Override
	public void onClick(View v)
	{
		insertPrefix();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		insertPrefix();
	}

	public int getBlockCursorUntilPosition()
	{
		return blockCursorUntilPosition;
	}

	public void setBlockCursorUntilPosition(int blockCursorUntilPosition)
	{
		this.blockCursorUntilPosition = blockCursorUntilPosition;
	}

	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * A non-empty prefix registers the watcher that keeps the prefix in the text; an empty or null prefix removes it.
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;

		if (prefix != null && !prefix.equals(""))
		{
			// A new prefix replaces the watcher, so only one watcher with the current prefix is registered.
			if (claimNumberEditTextTextWatcher != null)
			{
				removeTextChangedListener(claimNumberEditTextTextWatcher);
			}
			claimNumberEditTextTextWatcher = new ClaimNumberEditTextTextWatcher(prefix);

			addTextChangedListener(claimNumberEditTextTextWatcher);
			setOnClickListener(this);
			setOnFocusChangeListener(this);
		}
		else if (claimNumberEditTextTextWatcher != null)
		{
			removeTextChangedListener(claimNumberEditTextTextWatcher);
		}
	}

	private class ClaimNumberEditTextTextWatcher implements TextWatcher
	{
		private String prefix;
		private String lastString;

		public ClaimNumberEditTextTextWatcher(String prefix)
		{
			this.prefix = prefix;
		}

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
			String original = s.toString();
			// Acts when the watcher has seen no text yet, when the text shrank or kept its length,
			// or when it still starts with the prefix. A longer text without the prefix is
			// ignored, and lastString is not updated.
			if (lastString == null || original.length() <= lastString.length() || original.startsWith(prefix))
			{
				// With prefix "AS", deleting the S leaves "A", which is replaced by "AS". That
				// replace runs this method again, and "AS" equals the prefix, so it stops there.
				if (original.length() <= 2 && !original.equals(prefix))
				{
					s.replace(0, original.length(), prefix);
				}
				lastString = original;
			}
		}
	}
}
