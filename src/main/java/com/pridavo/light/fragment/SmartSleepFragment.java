package com.pridavo.light.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pridavo.light.R;

/**
 * The standby-mode switch of the smart Wi-Fi screen: with it on, SmartWifiManager turns Wi-Fi off
 * when the screen goes off and on again when it comes on.
 */
public class SmartSleepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_smart_sleep, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String key = getString(R.string.key_smart_standby_mode);
        final SwitchCompat standbySwitch = (SwitchCompat) view.findViewById(R.id.standbySwitch);
        // The stored state is restored before the listener is attached, so restoring writes nothing.
        standbySwitch.setChecked(preferences.getBoolean(key, false));
        standbySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
        view.findViewById(R.id.standbySwitchWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standbySwitch.toggle();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "SmartSleepFragment";
    }
}
