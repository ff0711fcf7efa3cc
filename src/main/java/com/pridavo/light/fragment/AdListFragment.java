package com.pridavo.light.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.pridavo.light.R;
import com.pridavo.light.view.adapter.NativeAdAdapter;
import com.pridavo.light.view.component.AdHeaderView;
import com.pridavo.light.view.widget.LoadingView;
import com.ralbenex.ads.AdManager;

import java.util.List;

/**
 * The nice apps: the cached native ads under the ad list header. The loading view covers the list
 * while the ads load and shows its error panel when none arrive.
 */
public class AdListFragment extends BaseFragment {

    /**
     * The cache is checked once a second, at most this many times.
     */
    private static final int MAX_CHECKS = 10;

    private NativeAdAdapter adapter;
    private LoadingView loadingView;
    private List<NativeAd> ads;
    private int checks = 0;

    private final Runnable checkAds = new Runnable() {
        @Override
        public void run() {
            showAds();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_ad_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.adListView);
        listView.addHeaderView(new AdHeaderView(getActivity(), null), null, false);
        adapter = new NativeAdAdapter(getActivity());
        listView.setAdapter(adapter);
        loadingView = (LoadingView) view.findViewById(R.id.adLoadingView);
        loadingView.showLoading();
        // The cache hands over its live list, which fills when a load finishes.
        ads = AdManager.getNativeAds();
        showAds();
    }

    private void showAds() {
        if (ads.size() > 0) {
            adapter.addAds(ads);
            loadingView.clearViews();
        } else if (checks++ < MAX_CHECKS) {
            loadingView.postDelayed(checkAds, 1000);
        } else {
            loadingView.showError();
        }
    }

    @Override
    public void onDestroyView() {
        loadingView.removeCallbacks(checkAds);
        super.onDestroyView();
    }

    @Override
    public String getScreenName() {
        return "AdListFragment";
    }
}
