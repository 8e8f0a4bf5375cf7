/*
 * Shows the reset screen and reports a tap on its new-claim button to the host activity through
 * ClaimResetFragmentListener. The listener is bound in onAttach and cleared in onDetach.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.britero.easyclaim.R;

/**
 * Shown after the claim was reset; the button registers a new claim.
 */
public class ClaimResetFragment extends Fragment implements View.OnClickListener {

    private ClaimResetFragmentListener listener;

    public static ClaimResetFragment newInstance() {
        ClaimResetFragment fragment = new ClaimResetFragment();
        // An empty Bundle is set so that getArguments() returns a Bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_claim_reset, container, false);
        root.findViewById(R.id.button_newClaim).setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ClaimResetFragmentListener; otherwise attaching fails
        // with a ClassCastException that names the activity.
        try {
            listener = (ClaimResetFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ClaimResetFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_newClaim) {
            listener.onRegisterNewClaim(this);
        }
    }

    public interface ClaimResetFragmentListener {
        void onRegisterNewClaim(ClaimResetFragment fragment);
    }
}
