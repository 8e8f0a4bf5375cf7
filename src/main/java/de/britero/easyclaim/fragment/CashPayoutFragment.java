/*
 * Shows a damage sum string from the arguments and reports a tap on confirm to the host activity,
 * which must implement CashPayoutFragmentListener. newInstance stores the text under ARG_AMOUNT
 * and onCreateView shows it. onAttach binds the listener and onDetach drops it.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.britero.easyclaim.R;

/**
 * Offers the damage sum as a cash payout; confirming it is passed on to the host activity.
 */
public class CashPayoutFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_AMOUNT = "amount";

    private CashPayoutFragmentListener listener;

    /**
     * Arguments survive recreation of the fragment, unlike constructor parameters; damageSumEuro
     * is shown exactly as given.
     */
    public static CashPayoutFragment newInstance(String damageSumEuro) {
        CashPayoutFragment fragment = new CashPayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT, damageSumEuro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cash_payout, container, false);
        ((TextView) root.findViewById(R.id.textView_amount)).setText(getArguments().getString(ARG_AMOUNT));
        root.findViewById(R.id.button_confirm).setOnClickListener(this);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails early, with a message naming the activity, when the host does not implement the
        // listener.
        try {
            listener = (CashPayoutFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CashPayoutFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {
            listener.onCashPayoutConfirmed(this);
        }
    }

    public interface CashPayoutFragmentListener {
        void onCashPayoutConfirmed(CashPayoutFragment fragment);
    }
}
