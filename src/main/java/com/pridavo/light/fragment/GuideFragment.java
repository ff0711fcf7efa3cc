package com.pridavo.light.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridavo.light.R;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.adapter.GuidePagerAdapter;

/**
 * The first-use guide: GuidePagerAdapter's pages, each with the start button to MainActivity.
 */
public class GuideFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = (ViewPager) view.findViewById(R.id.guide_pager);
        // The pages need the activity: their start button finishes it.
        pager.setAdapter(new GuidePagerAdapter(activity));
        // SplashActivity reads this, so the guide shows only once.
        Prefs.putBoolean("guide_showed", true);
    }

    @Override
    public String getScreenName() {
        return "GuideFragment";
    }
}
