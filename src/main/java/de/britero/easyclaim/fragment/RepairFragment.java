/*
 * Shows the repair screen and forwards its button presses to the hosting activity, which must
 * implement the nested listener interface. The layout is inflated in onCreateView, where the call
 * button is wired to this fragment and the callback button is hidden. onAttach captures the
 * activity as the listener, and onClick passes each press on with the fragment itself as owner.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.britero.easyclaim.R;

public class RepairFragment extends Fragment implements View.OnClickListener {

	private RepairFragmentListener listener;

	public RepairFragment() {
		// Required empty public constructor
	}

	public static RepairFragment newInstance() {
		RepairFragment fragment = new RepairFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_repair, container, false);

		Button callButton = (Button) view.findViewById(R.id.button_call);
		callButton.setOnClickListener(this);
		Button callbackButton = (Button) view.findViewById(R.id.button_callback);
		// GONE hides the callback button and also removes it from the layout, so it takes no space
		// on screen.
		callbackButton.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here at attach time, with a
			// message naming the activity, instead of failing later at a click.
			listener = (RepairFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RepairFragmentListener");
		}

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_call:
                listener.onFreeSupportCall(this);
                break;
            case R.id.button_callback:
                listener.onCallbackService(this);
                break;
        }
    }

	public interface RepairFragmentListener {
		void onFreeSupportCall(RepairFragment owner);

		void onCallbackService(RepairFragment owner);
	}

}
