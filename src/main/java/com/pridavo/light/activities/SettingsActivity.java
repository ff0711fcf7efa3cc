/*
 * Settings screen: it lays out activity_settings inside the base frame, sets its title, shows the
 * up arrow and places a SettingsFragment in its container.
 */
package com.pridavo.light.activities;

import android.os.Bundle;

import com.pridavo.light.R;
import com.pridavo.light.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.menu_settings);
        enableHomeAsUp();
        SettingsFragment fragment = new SettingsFragment();
        // Replace, rather than add, removes any fragment already in the container, so a re-created
        // activity does not stack a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_setting_container, fragment).commit();
    }


    @Override
    public String getPageName() {
        return "SettingsActivity";
    }
}
