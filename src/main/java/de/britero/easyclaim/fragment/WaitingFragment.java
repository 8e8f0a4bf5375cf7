/*
 * Shows the waiting screen and hosts hidden demo controls that simulate a backend answer. The
 * review button forwards to the hosting activity through WaitingFragmentListener, which is held
 * from onAttach until onDetach. Tapping the logo cross-fades between the info text and the demo
 * buttons. Those buttons either start a status check through the claim manager or call
 * setTransaction, which loads a bundled PDF, stores a transaction result in the claim details,
 * saves them and posts an event on the default EventBus. While the fragment is resumed the action
 * bar back button is switched off, and it is switched back on in onPause.
 */
package de.britero.easyclaim.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.britero.easyclaim.App;
import de.britero.easyclaim.ClaimDetails;
import de.britero.easyclaim.ClaimManager;
import de.britero.easyclaim.Events;
import de.britero.easyclaim.R;
import de.britero.easyclaim.backend.TransactionInfo;
import de.britero.easyclaim.backend.TransactionState;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class WaitingFragment extends BaseFragment implements View.OnClickListener {

	private WaitingFragmentListener listener;
	private LinearLayout demoButtonsLayout;

	private TextView infoText;

	// duration of the cross-fade animations in milliseconds
	private long crossfadeAnimationDuration = 200;

	public WaitingFragment() {
		// Required empty public constructor
	}

	public static WaitingFragment newInstance() {
		WaitingFragment fragment = new WaitingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waiting, container, false);

		View reviewButton = view.findViewById(R.id.button_review);
		reviewButton.setOnClickListener(this);
		// The logo toggles the demo controls, which the fragment handles as well.
		for (int id : new int[]{R.id.waiting_fragment_logo, R.id.waiting_fragment_btn_demo_statusscheck, R.id.waiting_fragment_btn_demo_ok, R.id.waiting_fragment_btn_demo_totaldmg}) {
			// Every id here must exist in fragment_waiting, or findViewById returns null and this
			// call throws; each id registered here has its own case in onClick.
			view.findViewById(id).setOnClickListener(this);
		}

		demoButtonsLayout = (LinearLayout) view.findViewById(R.id.waiting_fragment_demo_buttons_layout);
		infoText = (TextView) view.findViewById(R.id.waiting_fragment_info_text);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// disable back navigation via back button
		setActionBarBackButtonActive(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// enable back navigation via back button because this fragment becomes
		// invisible when it's not in resumed state
		setActionBarBackButtonActive(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (WaitingFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement WaitingFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference on detach means the fragment no longer points at the old
		// activity; onAttach sets it again when the fragment is attached to a new host.
		listener = null;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_review:
                listener.onReviewClaim(this);
                break;
            case R.id.waiting_fragment_logo:
                // toggles between the info text and the demo buttons
                if (infoText.getVisibility() == View.VISIBLE) {
                    // The visibility of the info text decides the direction, so each tap swaps
                    // which view is shown. Both animations run at the same time over
                    // crossfadeAnimationDuration, 200 ms.
                    fadeInView(demoButtonsLayout);
                    fadeOutView(infoText);
                } else {
                    fadeInView(infoText);
                    fadeOutView(demoButtonsLayout);
                }
                break;
            case R.id.waiting_fragment_btn_demo_statusscheck:
                // This only starts the asynchronous check; nothing in this fragment waits for its
                // outcome.
                App.get().getClaimManager().checkTransactionStatusWithBackendAsync();
                break;
            case R.id.waiting_fragment_btn_demo_ok:
                // The two demo result buttons differ only in the state passed to setTransaction.
                setTransaction(TransactionState.FINISHED);
                break;
            case R.id.waiting_fragment_btn_demo_totaldmg:
                setTransaction(TransactionState.TOTAL_DAMAGE);
                break;
        }
    }

	/**
	 * The view is made visible first, and alpha reaches 1 over crossfadeAnimationDuration.
	 */
	private void fadeInView(final View view) {
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(crossfadeAnimationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.VISIBLE);
					}
				});
	}

	private void fadeOutView(final View view) {
		// GONE is set only after alpha reaches 0, so the view stays visible while it fades and
		// stops taking layout space afterwards.
		view.animate().alpha(0f).setDuration(crossfadeAnimationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.GONE);
					}
				});
	}

	// Simulates a transaction result using the bundled demo PDF
	private void setTransaction(TransactionState state) {
		// Fixed demo amount, handed to TransactionInfo as text.
		String amount = "1.931,48";
		byte[] pdfContent = null;

		// If the asset cannot be opened, the exception is only printed and pdfContent stays null,
		// so the transaction is still built, saved and posted without a PDF.
		try {
			AssetManager am = getActivity().getAssets();
			InputStream fileStream = am.open("EasyClaimDemo.pdf");
			pdfContent = new byte[fileStream.available()];
			new DataInputStream(fileStream).readFully(pdfContent);
			fileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TransactionInfo info = new TransactionInfo(amount, pdfContent, state);
		ClaimManager claimManager = App.get().getClaimManager();
		// The demo result goes into the claim details held by the claim manager, with the current
		// time as send date.
		ClaimDetails details = claimManager.getClaimDetails();
		details.setTransactionInfo(info);
		details.setSendDate(new Date());
		// Missing mileage and email are filled with 0 and the empty string through the claim
		// manager, so both fields are set before the report file is built and the claim is saved.
		if (details.getMileage() == null) {
			claimManager.setMileage(0);
		}
		if (details.getEmail() == null) {
			claimManager.setEmail("");
		}

		try {
			// Called only for its effect of producing the report file; a failure is logged and the
			// demo still saves and posts its event.
			claimManager.getReportFile();
		} catch (Exception e) {
			MyLog.e("Can't create report file from data", e);
		}

		claimManager.save();
		// The event is posted after save, so subscribers receive the same info object that the
		// saved claim details now hold.
		EventBus.getDefault().post(new Events.TransactionInfoEvent(info));
	}

    public interface WaitingFragmentListener {
        void onReviewClaim(WaitingFragment owner);
    }

}
