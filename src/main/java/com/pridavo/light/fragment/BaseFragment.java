/*
 * Base for the app's fragments. On attach it keeps the host as a BaseActivity, turns on the
 * options menu and logs a screen view. It also gives subclasses default hooks for intents and back
 * presses, and clears its own handler on destroy.
 */
package com.pridavo.light.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.pridavo.light.activities.BaseActivity;
import com.pridavo.light.utils.Analytics;
import com.pridavo.util.SafeHandler;

public abstract class BaseFragment extends Fragment {

    public BaseActivity activity;
    private boolean menuVisible = true;
    private SafeHandler messageHandler = new SafeHandler(new FragmentMessageCallback());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity type fails this cast with a
        // ClassCastException.
        this.activity = (BaseActivity) activity;
        setHasOptionsMenu(true);
        // getScreenName() is called during attach, before onCreateView, so it must not depend on
        // this fragment's views.
        Analytics.logScreenView(getScreenName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public abstract String getScreenName();

    public void handleIntent(Intent intent) {

    }

    /**
     * Finishes the host through the field set in onAttach, so it needs the fragment to have been
     * attached.
     */
    public void finishActivity() {
        activity.finish();
    }

    public boolean isBackConsumed() {
        return false;
    }

    private class FragmentMessageCallback implements SafeHandler.MessageListener {

        @Override
        public void onMessage(Message msg) {

        }
    }


    @Override
    public void onDestroy() {
        // Clears every pending callback on this fragment's handler before it is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
    }
}
