/*
 * Gives subclass fragments a helper that switches the action bar's home/up button, caching the
 * activity's action bar the first time it is used.
 */
package de.britero.easyclaim.fragment;

import android.app.ActionBar;
import android.app.Fragment;

public class BaseFragment extends Fragment {
    protected ActionBar actionBar;

    protected void setActionBarBackButtonActive(boolean active) {
        if (actionBar == null) {
            actionBar = getActivity().getActionBar();
        }

        actionBar.setHomeButtonEnabled(active);
        actionBar.setDisplayHomeAsUpEnabled(active);
    }
}
