/*
 * Shows the preferences from the settings XML resource and listens to the default shared
 * preferences while the fragment exists. When the hotspot notification setting is switched off, it
 * cancels that notification.
 */
package com.pridavo.light.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.pridavo.light.R;
import com.pridavo.light.view.notification.NotificationHelper;
import com.pridavo.util.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
        // The listener is registered here and unregistered in onDestroy, so it lives for the
        // fragment's whole lifetime, not only while the fragment is visible.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.key_about))) {
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only when the changed key is the hotspot-notify key and its value is now false. A
        // missing value reads as true, so removing the key cancels nothing.
        if (AppUtils.getString(R.string.key_notify_hotspot).equals(key) && !sharedPreferences.getBoolean(AppUtils.getString(R.string.key_notify_hotspot), true)) {
            NotificationHelper.cancel(2);
        }
    }
}
