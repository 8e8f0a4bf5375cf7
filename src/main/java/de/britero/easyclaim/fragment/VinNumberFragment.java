/*
 * Collects the vehicle identification number. The field is prefilled from the vin argument.
 * Continue stores the text as the claim's VIN and asks MainActivity to continue the workflow from
 * its VIN step. The host must therefore be a MainActivity.
 */
package de.britero.easyclaim.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.britero.easyclaim.App;
import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.R;
import de.britero.easyclaim.activity.MainActivity;

/**
 * Takes the vehicle identification number. The text is kept in temp storage on pause, where
 * MainActivity.openVinNumberFragment reads it back.
 */
public class VinNumberFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARG_VIN = "vin";

    private EditText vinEditText;

    public static VinNumberFragment newInstance(String vinOrNull) {
        VinNumberFragment fragment = new VinNumberFragment();
        Bundle args = new Bundle();
        // A null value is stored as is; setText(null) on the field then shows an empty text.
        args.putString(ARG_VIN, vinOrNull);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vin_number, container, false);
        vinEditText = (EditText) root.findViewById(R.id.editText_vin);
        // The field is filled on every view creation, so a recreated view shows the argument again
        // rather than edited text.
        vinEditText.setText(getArguments().getString(ARG_VIN));
        root.findViewById(R.id.button_continue).setOnClickListener(this);
        return root;
    }

    @Override
    public void onPause() {
        App.get().getClaimManager().getTempStorage().edit()
                .putString(EasyClaimConstants.TEMP_PREF_VIN_NUMBER, vinEditText.getText().toString()).commit();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_continue) {
            // The claim manager gets the VIN before the workflow moves on, so the next step
            // already sees it.
            App.get().getClaimManager().setVin(vinEditText.getText().toString());
            ((MainActivity) getActivity()).onContinueWorkflow(MainActivity.WorkFlowSteps.VIN);
        }
    }
}
