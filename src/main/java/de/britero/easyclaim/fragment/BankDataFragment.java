/*
 * Collects the payout bank details: an account holder, plus either an account number with a bank
 * code or an IBAN. Two text watchers keep the two ways mutually exclusive by disabling and dimming
 * the other fields as soon as one way has input. The confirm button checks that the data is
 * complete, validates an entered IBAN, then stores all four values through the claim manager and
 * tells the host activity to continue. The skip button stores four empty strings instead. The host
 * activity must implement BankDataFragmentListener; onAttach enforces this.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.britero.easyclaim.App;
import de.britero.easyclaim.R;
import de.britero.easyclaim.validation.Validation;

public class BankDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity; it is set in onAttach and cleared in onDetach, so click handling assumes the
     * fragment is attached.
     */
    private BankDataFragmentListener listener;

    private EditText accountHolderEditText;
    private EditText accountNumberEditText;
    private EditText bankCodeEditText;
    private EditText ibanEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_bank_data,
                container, false);

        root.findViewById(R.id.fragment_bankData_confirmCashPayout_button).setOnClickListener(this);
        root.findViewById(R.id.fragment_bankData_skip_button).setOnClickListener(this);

        accountHolderEditText = (EditText) root.findViewById(R.id.fragment_bankData_accountHolder_edit);
        accountNumberEditText = (EditText) root.findViewById(R.id.fragment_bankData_accountNumber_edit);
        bankCodeEditText = (EditText) root.findViewById(R.id.fragment_bankData_bankCode_edit);
        ibanEditText = (EditText) root.findViewById(R.id.fragment_bankData_iban_edit);
        // One watcher is shared by the account number and bank code fields. Whichever field
        // changed, it checks that field and both fields again, so the IBAN field is enabled only
        // while both fields are empty.
        TextWatcher accountNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = (s.length() == 0 && accountNumberEditText.getText().length() == 0 && bankCodeEditText.getText().length() == 0);
                ibanEditText.setEnabled(isEmpty);
                // Full opacity marks the field as usable and half opacity marks it as disabled;
                // the same convention is used in the IBAN watcher.
                ibanEditText.setAlpha(isEmpty ? 1.0f : 0.5f);
            }
        };
        accountNumberEditText.addTextChangedListener(accountNumberTextWatcher);
        bankCodeEditText.addTextChangedListener(accountNumberTextWatcher);
        TextWatcher ibanTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any character in the IBAN field disables and dims both account fields; clearing
                // the IBAN enables them again.
                boolean isEmpty = (s.length() == 0);
                accountNumberEditText.setEnabled(isEmpty);
                bankCodeEditText.setEnabled(isEmpty);
                accountNumberEditText.setAlpha(isEmpty ? 1.0f : 0.5f);
                bankCodeEditText.setAlpha(isEmpty ? 1.0f : 0.5f);
            }
        };
        ibanEditText.addTextChangedListener(ibanTextWatcher);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        //hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // interface, instead of failing later on a click.
            listener = (BankDataFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BankDataFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_bankData_skip_button:
                // Skipping still writes bank data, clearing any earlier entries with empty
                // strings, before moving on.
                App.get().getClaimManager().setBankData("", "", "", "");
                listener.onContinue(this);
                break;

            case R.id.fragment_bankData_confirmCashPayout_button:
                // The error is shown if any of these holds: everything is empty; the holder is
                // empty although account or IBAN data is complete; the account pair is incomplete
                // while the IBAN is empty; or the IBAN and the account pair are both empty. For
                // example, holder "X" with only an account number gives the error, while holder
                // "X" with only an IBAN passes on to IBAN validation.
                if (
                        accountHolderEditText.getText().length() == 0 && accountDataIsEmpty() && ibanDataIsEmpty() ||
                        accountHolderEditText.getText().length() == 0 && (accountDataIsComplete() || ibanDataIsComplete()) ||
                        (!accountDataIsComplete() && ibanDataIsEmpty()) || (!ibanDataIsComplete() && accountDataIsEmpty())
                        ) {
                    MessageDialogFragment.show(getActivity(), R.string.error, R.string.bank_data_incomplete);
                } else {
                    // Only an entered IBAN is validated; the account-number path has no check
                    // beyond completeness.
                    if (!ibanDataIsEmpty() && !Validation.isIbanValid(ibanEditText.getText().toString())) {
                        MessageDialogFragment.show(getActivity(), R.string.error, R.string.iban_invalid);
                    } else {
                        // All four fields are stored as typed; the watchers normally leave either
                        // the account pair or the IBAN empty.
                        App.get().getClaimManager().setBankData(accountHolderEditText.getText().toString(), accountNumberEditText.getText().toString(), bankCodeEditText.getText().toString(), ibanEditText.getText().toString());
                        listener.onContinue(this);
                    }
                }
                break;
        }
    }

    /**
     * The account pair counts as complete only when both the account number and the bank code are
     * non-empty.
     */
    private boolean accountDataIsComplete() {
        return accountNumberEditText.getText().length() != 0 && bankCodeEditText.getText().length() != 0;
    }

    private boolean accountDataIsEmpty() {
        return accountNumberEditText.getText().length() == 0 && bankCodeEditText.getText().length() == 0;
    }

    /**
     * Any non-empty text counts as a complete IBAN, so this always equals the negation of
     * ibanDataIsEmpty; correctness of the IBAN is checked separately in onClick.
     */
    private boolean ibanDataIsComplete() {
        return ibanEditText.getText().length() != 0;
    }

    private boolean ibanDataIsEmpty() {
        return ibanEditText.getText().length() == 0;
    }

    /**
     * Called after the bank data has been stored, on either the skip path or the confirm path.
     */
    public interface BankDataFragmentListener {
        public void onContinue(BankDataFragment fragment);
    }
}
