/*
 * Shows the payout confirmation screen and hands a tap on its review button to the hosting
 * activity. onAttach requires the activity to implement SuccessfulPayoutFragmentListener and
 * stores it as the listener. onDetach drops the reference, so the listener is set only between
 * those two calls.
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
 * Confirms the cash payout; the review button opens the claim details.
 */
public class SuccessfulPayoutFragment extends Fragment implements View.OnClickListener {

    private SuccessfulPayoutFragmentListener listener;

    public static SuccessfulPayoutFragment newInstance() {
        SuccessfulPayoutFragment fragment = new SuccessfulPayoutFragment();
        // Gives the fragment an empty, non-null arguments Bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_successful_payout, container, false);
        // The fragment is its own click listener; onClick tells buttons apart by view id.
        root.findViewById(R.id.button_review).setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SuccessfulPayoutFragmentListener) activity;
        } catch (ClassCastException e) {
            // Replaces the bare cast failure with a message that names the activity.
            throw new ClassCastException(activity.toString() + " must implement SuccessfulPayoutFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_review) {
            // Passes this fragment along, so the activity knows which screen raised the event.
            listener.onReviewClaim(this);
        }
    }

    public interface SuccessfulPayoutFragmentListener {
        void onReviewClaim(SuccessfulPayoutFragment fragment);
    }
}
