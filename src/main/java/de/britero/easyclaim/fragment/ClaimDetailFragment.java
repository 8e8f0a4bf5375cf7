/*
 * Renders a ClaimDetails from the arguments into the detail layout and forwards its four buttons
 * to the host through ClaimDetailFragmentListener. onCreateView skips mileage and send date when
 * they are null. It hides the amount block until an estimate with a damage sum exists. onAttach
 * binds the listener that onClick uses, and onDetach clears it.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.britero.easyclaim.ClaimDetails;
import de.britero.easyclaim.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the claim's data; the damage sum appears once the estimate is known. The four buttons are
 * passed on to the host activity.
 */
public class ClaimDetailFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_CLAIM_DETAILS = "claim-details";

    private ClaimDetailFragmentListener listener;

    /**
     * ClaimDetails must be Serializable to go into the Bundle; the view shows the details as they
     * were passed in here.
     */
    public static ClaimDetailFragment newInstance(ClaimDetails claimDetails) {
        ClaimDetailFragment fragment = new ClaimDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLAIM_DETAILS, claimDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_claim_detail, container, false);

        // Claim number and email are set even when null, and a TextView shows null as empty text.
        ClaimDetails details = (ClaimDetails) getArguments().getSerializable(ARG_CLAIM_DETAILS);
        ((TextView) root.findViewById(R.id.textView_claimNumber)).setText(details.getClaimNumber());
        ((TextView) root.findViewById(R.id.textView_email)).setText(details.getEmail());
        if (details.getMileage() != null) {
            ((TextView) root.findViewById(R.id.textView_mileage)).setText(getString(R.string.mileage_value, details.getMileage()));
        }
        if (details.getSendDate() != null) {
            ((TextView) root.findViewById(R.id.textView_sendDate)).setText(
                    new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(details.getSendDate()));
        }
        TextView amount = (TextView) root.findViewById(R.id.textView_amount);
        // Both checks are needed: the estimate may be absent, and an estimate may have no damage
        // sum.
        if (details.getTransactionInfo() != null && details.getTransactionInfo().getDamageSumEuro() != null) {
            amount.setText(details.getTransactionInfo().getDamageSumEuro());
        } else {
            root.findViewById(R.id.container_amount).setVisibility(View.GONE);
        }

        root.findViewById(R.id.button_reviewPictures).setOnClickListener(this);
        root.findViewById(R.id.button_examination).setOnClickListener(this);
        root.findViewById(R.id.button_resetClaim).setOnClickListener(this);
        root.findViewById(R.id.button_call).setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ClaimDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ClaimDetailFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // A switch on R ids compiles only where those ids are constants, as in an app module.
        switch (v.getId()) {
            case R.id.button_reviewPictures:
                listener.onReviewPictures(this);
                break;
            case R.id.button_examination:
                listener.onExaminationResult(this);
                break;
            case R.id.button_resetClaim:
                listener.onResetClaim(this);
                break;
            case R.id.button_call:
                listener.onFreeCall(this);
                break;
        }
    }

    public interface ClaimDetailFragmentListener {
        void onReviewPictures(ClaimDetailFragment fragment);

        void onExaminationResult(ClaimDetailFragment fragment);

        void onResetClaim(ClaimDetailFragment fragment);

        void onFreeCall(ClaimDetailFragment fragment);
    }
}
