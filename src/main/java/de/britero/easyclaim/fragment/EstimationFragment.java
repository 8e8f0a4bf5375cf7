/*
 * Shows an amount passed in as an argument plus four action buttons, and hands each button tap to
 * the hosting activity, which must implement the nested listener interface. Build it through
 * newInstance so the amount argument is present. When the view is created, the buttons are
 * detached and re-added in a fixed order, and two of them are styled from constants. The action
 * bar back button is off while the fragment is resumed and is turned back on when it pauses.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.R;

public class EstimationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the amount text; onCreateView reads it back and shows "no value" when it is
     * absent.
     */
    public static final String ARG_AMOUNT = "amount";

    private EstimationFragmentListener listener;

    /**
     * The amount is stored as a String argument so it survives fragment re-creation, and it is
     * displayed exactly as the caller passes it.
     */
    public static EstimationFragment newInstance(String amount) {
        EstimationFragment fragment = new EstimationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_estimation, container, false);

        Button buttonExamination = (Button) root.findViewById(R.id.button_examination);
        Button buttonTakeCash = (Button) root.findViewById(R.id.button_takeCache);
        Button buttonAssignRepair = (Button) root.findViewById(R.id.button_assignRepair);
        Button buttonReview = (Button) root.findViewById(R.id.button_review);

        buttonExamination.setOnClickListener(this);
        buttonTakeCash.setOnClickListener(this);
        buttonAssignRepair.setOnClickListener(this);
        buttonReview.setOnClickListener(this);

        // The parent is read before the buttons are removed, because a removed view no longer has
        // a parent to return.
        LinearLayout layoutEstimation = (LinearLayout) buttonTakeCash.getParent();

        // remove and re-add buttons to change order
        ((ViewManager) buttonExamination.getParent()).removeView(buttonExamination);
        ((ViewManager) buttonTakeCash.getParent()).removeView(buttonTakeCash);
        ((ViewManager) buttonAssignRepair.getParent()).removeView(buttonAssignRepair);
        ((ViewManager) buttonReview.getParent()).removeView(buttonReview);

        // Appending in this array order puts the four buttons at the end of the layout as
        // examination, take cash, assign repair, review, whatever their order in the XML.
        for (Button b : new Button[]{buttonExamination, buttonTakeCash, buttonAssignRepair, buttonReview}) {
            layoutEstimation.addView(b);
        }

        // The two constants choose the secondary or the primary look for these buttons; the other
        // two keep their layout styling.
        makeButtonSecondary(buttonAssignRepair, EasyClaimConstants.ASSIGN_REPAIR_BUTTON_IS_SECONDARY);
        makeButtonSecondary(buttonReview, EasyClaimConstants.REVIEW_CLAIM_BUTTON_IS_SECONDARY);

        TextView textViewAmount = (TextView) root.findViewById(R.id.textView_amount);
        textViewAmount.setText(getArguments().getString(ARG_AMOUNT, "no value"));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back navigation is off only while this screen is in front; onPause turns it back on.
        setActionBarBackButtonActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActionBarBackButtonActive(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming it, rather than later on a click.
            listener = (EstimationFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EstimationFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one listener callback that receives this fragment; ids without a
        // case are ignored.
        switch (v.getId()) {
            case R.id.button_examination:
                listener.onExaminationResult(this);
                break;
            case R.id.button_assignRepair:
                listener.onAssignRepair(this);
                break;
            case R.id.button_takeCache:
                listener.onTakeCash(this);
                break;
            case R.id.button_review:
                listener.onReviewClaim(this);
                break;
        }
    }

    /**
     * Sets a matching background drawable and text color state list. The colors come from the
     * activity's resources, so this needs an attached fragment.
     */
    private void makeButtonSecondary(Button button, boolean isSecondary) {
        if (isSecondary) {
            button.setBackgroundResource(R.drawable.button_secondary_background);
            button.setTextColor(getActivity().getResources().getColorStateList(R.color.button_primary_text_color));
        } else {
            button.setBackgroundResource(R.drawable.button_background);
            button.setTextColor(getActivity().getResources().getColorStateList(R.color.button_text_color));
        }
    }

    public interface EstimationFragmentListener {
        public void onExaminationResult(EstimationFragment fragment);

        public void onTakeCash(EstimationFragment fragment);

        public void onAssignRepair(EstimationFragment fragment);

        public void onReviewClaim(EstimationFragment fragment);
    }

}
