/*
 * Inflates the about layout and, once the view exists, fills the about_version text with this
 * package's versionName, formatted through the about_version string.
 */
package com.pridavo.light.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.util.Logger;

/**
 * Shows the app name and the installed version.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup is for this app's own package name. A NameNotFoundException is only logged,
        // and the version text stays as the layout has it.
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public String getScreenName() {
        return "AboutFragment";
    }
}
