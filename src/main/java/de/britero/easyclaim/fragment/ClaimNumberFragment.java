/*
 * Lets the user type a claim number into a prefixed edit field, prefilled from the fragment
 * arguments, with the brand-specific text watcher from BrandingManager attached. Continue passes
 * the number to the host only when both Validation checks accept it and otherwise shows an error
 * dialog; the call button asks the host to start a free call. On every pause the current text goes
 * to the host's onSave. The action bar back button is off while the fragment is resumed and on
 * again once it is paused.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.R;
import de.britero.easyclaim.branding.BrandingManager;
import de.britero.easyclaim.validation.Validation;
import de.britero.easyclaim.view.ClaimNumberEditText;

public class ClaimNumberFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARG_CLAIM_NUMBER = "claim-number";

    private ClaimNumberFragmentListener listener;

    private ClaimNumberEditText claimNumberEditText;

    /**
     * A null claim number is allowed; it is stored in the arguments bundle and read back in
     * onCreateView.
     */
    public static ClaimNumberFragment newInstance(String claimNumberOrNull) {
        ClaimNumberFragment fragment = new ClaimNumberFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_CLAIM_NUMBER, claimNumberOrNull);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root =
                inflater.inflate(R.layout.fragment_claim_number, container, false);
        root.findViewById(R.id.button_call).setOnClickListener(this);
        root.findViewById(R.id.button_continue).setOnClickListener(this);

        claimNumberEditText = (ClaimNumberEditText) root.findViewById(R.id.editText_claimNumber);
        claimNumberEditText.setOnClickListener(this);
        claimNumberEditText.setPrefix(EasyClaimConstants.CLAIM_NUMBER_PREFIX);
        // The position equals the length of the prefix set just above.
        claimNumberEditText.setBlockCursorUntilPosition(EasyClaimConstants.BLOCK_CLAIM_NUMBER_CURSOR_UNTIL_POSITION);

        // Stays null when the fragment was created without arguments, for example through the
        // no-argument constructor.
        String claimNumberOrNull = null;

        if (getArguments() != null) {
            claimNumberOrNull = getArguments().getString(ARG_CLAIM_NUMBER);
        }

        claimNumberEditText.setText(claimNumberOrNull);

        if (claimNumberOrNull != null) {
            // Places the cursor at the end of the restored number, so typing continues after it.
            claimNumberEditText.setSelection(claimNumberOrNull.length());
        }

        // Gets the shared BrandingManager, creating it from this activity if no earlier call has
        // done so, and lets the brand's watcher set up the field.
        BrandingManager.getInstance(getActivity()).getClaimNumberTextWatcher().prepareInput(claimNumberEditText);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ClaimNumberFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ClaimNumberFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        // The host receives the current text before super.onPause on every pause, even if the text
        // was never validated.
        listener.onSave(this, claimNumberEditText.getText().toString());
        super.onPause();
        setActionBarBackButtonActive(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarBackButtonActive(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_call:
                listener.onFreeCall(this);
                break;

            case R.id.button_continue:
                String claimNumber = claimNumberEditText.getText().toString();

                // Both checks must pass; a number that fails either check produces the same error
                // message.
                if (Validation.isClaimNumberValid(getActivity(), claimNumber) && Validation.isClaimNumberFormatValid(getActivity(), claimNumber)) {
                    listener.onContinue(this, claimNumber);
                } else {
                    MessageDialogFragment.show(getActivity(), R.string.error, R.string.claim_number_not_valid);
                }
                break;
        }
    }

    /**
     * The host activity must implement these callbacks; onAttach throws a ClassCastException
     * otherwise.
     */
    public interface ClaimNumberFragmentListener {
        void onContinue(ClaimNumberFragment fragment, String claimNumberOrNull);
        void onFreeCall(ClaimNumberFragment fragment);
        void onSave(ClaimNumberFragment fragment, String claimNumberOrNull);
    }
}
