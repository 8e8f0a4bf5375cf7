/*
 * Shows the privacy statement and hands a tap on its accept button to the hosting activity. The
 * activity must implement UserPrivacyFragmentListener, which is checked by cast in onAttach. The
 * stored reference is cleared again in onDetach, so clicks reach the activity only between attach
 * and detach.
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
 * Shows the privacy statement; accepting it starts the claim.
 */
public class UserPrivacyFragment extends Fragment implements View.OnClickListener {

    private UserPrivacyFragmentListener listener;

    public static UserPrivacyFragment newInstance() {
        UserPrivacyFragment fragment = new UserPrivacyFragment();
        // The arguments are an empty Bundle, so getArguments() returns non-null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_privacy, container, false);
        // Only the accept button is wired; onClick ignores any other id.
        root.findViewById(R.id.button_accept).setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (UserPrivacyFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the offending activity.
            throw new ClassCastException(activity.toString() + " must implement UserPrivacyFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_accept) {
            listener.onAcceptPrivacy(this);
        }
    }

    public interface UserPrivacyFragmentListener {
        void onAcceptPrivacy(UserPrivacyFragment fragment);
    }
}
