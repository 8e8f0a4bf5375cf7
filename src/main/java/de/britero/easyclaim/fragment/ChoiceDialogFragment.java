/*
 * Builds a two-button AlertDialog from the message and optional title stored in the arguments. The
 * show helpers create the fragment and show it under the caller's tag. OK casts the host activity
 * to ChoiceDialogListener, so every host must implement it, while Cancel has no listener.
 */
package de.britero.easyclaim.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.britero.easyclaim.R;

/**
 * Asks a question; OK calls the activity's ChoiceDialogListener with this fragment, whose tag tells
 * which question it was. Cancel only closes.
 */
public class ChoiceDialogFragment extends DialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";

    /**
     * Resolves the string resource at once, so the arguments always hold the message text.
     */
    public static ChoiceDialogFragment show(Activity activity, Integer titleOrNull, int message, String tag) {
        return show(activity, titleOrNull, activity.getString(message), tag);
    }

    public static ChoiceDialogFragment show(Activity activity, Integer titleOrNull, String message, String tag) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        Bundle arguments = new Bundle();
        // The title key is left out when null, and onCreateDialog then sets no title.
        if (titleOrNull != null) {
            arguments.putInt(ARG_TITLE, titleOrNull);
        }
        arguments.putString(ARG_MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.show(activity.getFragmentManager(), tag);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChoiceDialogListener) getActivity()).onOkPressed(ChoiceDialogFragment.this);
                    }
                });
        if (getArguments().containsKey(ARG_TITLE)) {
            builder.setTitle(getArguments().getInt(ARG_TITLE));
        }
        return builder.create();
    }

    public interface ChoiceDialogListener {
        void onOkPressed(ChoiceDialogFragment fragment);
    }
}
