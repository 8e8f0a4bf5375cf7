/*
 * Shows a one-button AlertDialog whose message and optional title are string resource ids in the
 * arguments, always under the tag message-dialog. show returns the fragment so the caller can
 * chain setFinishActivity; onDismiss then finishes the host activity.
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
 * A message with an OK button. With setFinishActivity(true), closing it finishes the activity.
 */
public class MessageDialogFragment extends DialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    private static final String TAG = "message-dialog";

    /**
     * Kept in a field, not in the arguments, so it is lost if the system recreates the fragment,
     * and that dialog then closes without finishing.
     */
    private boolean finishActivity;

    public static MessageDialogFragment show(Activity activity, Integer titleOrNull, int message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle arguments = new Bundle();
        if (titleOrNull != null) {
            arguments.putInt(ARG_TITLE, titleOrNull);
        }
        arguments.putInt(ARG_MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.show(activity.getFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Called right after show; show only commits the fragment, so the flag is set before the
     * dialog can be dismissed.
     */
    public void setFinishActivity(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, null);
        if (getArguments().containsKey(ARG_TITLE)) {
            builder.setTitle(getArguments().getInt(ARG_TITLE));
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once the fragment is detached, and the finish is then skipped.
        if (finishActivity && getActivity() != null) {
            getActivity().finish();
        }
    }
}
