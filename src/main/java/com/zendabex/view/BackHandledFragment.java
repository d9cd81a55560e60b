package com.zendabex.view;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first chance to handle Back. On start it registers itself with its
 * host when the host implements BackHandledInterface.
 */
public abstract class BackHandledFragment extends Fragment {

    /** Returns true when the fragment consumed the Back press. */
    protected abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
