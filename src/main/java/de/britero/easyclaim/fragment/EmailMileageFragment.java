/*
 * Collects an email address and a mileage, both prefilled from the fragment arguments. Continue
 * validates the email first and then the mileage. The host's onContinue receives both values only
 * when the email is valid and the mileage field is non-empty and accepted by
 * Validation.isMileageValid; otherwise an error dialog explains which value is wrong. Every pause
 * hands the raw, unvalidated field texts to the host's onSave.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.britero.easyclaim.R;
import de.britero.easyclaim.validation.Validation;

public class EmailMileageFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_EMAIL = "email";
    public static final String ARG_MILEAGE = "mileage";

    private EmailMileageFragmentListener listener;

    private EditText emailEditText;
    private EditText mileageEditText;

    /**
     * Either value may be null; both are stored in the arguments and written into the fields in
     * onCreateView.
     */
    public static EmailMileageFragment newInstance(String emailOrNull, String mileageOrNull) {
        EmailMileageFragment fragment = new EmailMileageFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_EMAIL, emailOrNull);
        arguments.putString(ARG_MILEAGE, mileageOrNull);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_email_mileage,
                container, false);

        root.findViewById(R.id.button_continue).setOnClickListener(this);

        emailEditText = (EditText) root.findViewById(R.id.editText_email);
        mileageEditText = (EditText) root.findViewById(R.id.editText_mileage);

        // Without arguments both fields keep their layout defaults.
        if (getArguments() != null) {
            emailEditText.setText(getArguments().getString(ARG_EMAIL));
            mileageEditText.setText(getArguments().getString(ARG_MILEAGE));
        }

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (EmailMileageFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()	+ " must implement EmailMileageFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // Passes the raw field texts to the host on every pause, whether or not they would pass
        // validation.
        listener.onSave(this, emailEditText.getText().toString(), mileageEditText.getText().toString());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_continue:
                String email = emailEditText.getText().toString();

                // The email check comes first; a failure shows its message and leaves the switch
                // before the mileage is looked at.
                if (!Validation.isEmailValid(email)) {
                    MessageDialogFragment.show(getActivity(), R.string.error, R.string.email_not_valid);
                    break;
                }

                String mileageInput = mileageEditText.getText().toString();
                Integer mileage;

                try {
                    // Text that is not a whole number, or that is too large for an int, becomes 0;
                    // for example, "abc" and "99999999999" both give 0, and isMileageValid then
                    // decides about that 0.
                    mileage = Integer.parseInt(mileageInput);
                } catch (NumberFormatException e) {
                    mileage = 0;
                }

                // Empty input is always rejected, even though it parses to 0 through the catch
                // above.
                if (!mileageInput.equals("") && Validation.isMileageValid(mileage)) {
                    listener.onContinue(this, email, mileage);
                } else {
                    // An empty field gets the general mileage message; non-empty input rejected by
                    // isMileageValid gets the maximum message, even when the text was not a
                    // number.
                    int mileageMessageResId = R.string.mileage_not_valid;

                    if (!mileageInput.equals("")) {
                        mileageMessageResId = R.string.mileage_not_valid_max;
                    }

                    MessageDialogFragment.show(getActivity(), R.string.error, mileageMessageResId);
                }
                break;
        }
    }

    public interface EmailMileageFragmentListener {
        void onContinue(EmailMileageFragment fragment, String emailOrNull,
                        Integer mileage);
        void onSave(EmailMileageFragment fragment, String emailOrNull,
                    String mileageOrNull);
    }
}
