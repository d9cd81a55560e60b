package com.zendabex.view;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first chance to handle Back. On start it registers itself with its
 * host, a BackHandledInterface.
 */
public abstract class BackHandledFragment extends Fragment {

    /** Returns true when the fragment consumed the Back press. */
    protected abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }
}
