/*
 * A card that shows the current Wi-Fi network's name, signal icon and connection state, plus a
 * single news item and an ad view. The constructor inflates the card, sends the buttons' clicks to
 * this class's onClick, and starts news loading. Loader callbacks post each news list back to the
 * UI thread through NewsRunnable. Callers push data in with updateWifi and updateState, and can
 * learn of visibility changes through the listener. Each button opens a CommonFragmentActivity
 * that hosts a different fragment.
 */
package com.pridavo.light.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenex.ads.SSAdView;
import com.pridavo.light.R;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.fragment.DiscoverFragment;
import com.pridavo.light.fragment.SafeTestFragment;
import com.pridavo.light.fragment.SpeedTestFragment;
import com.pridavo.light.fragment.WifiDetailFragment;
import com.pridavo.light.model.News;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.SignalUtils;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.tools.loader.NewsLoader;
import com.pridavo.light.utils.NetworkStateUtils;
import com.pridavo.light.view.component.SingleNewsItem;
import com.pridavo.util.Logger;
import com.pridavo.widgets.ProgressLayout;

import java.util.ArrayList;

public class ActiveWifiLayout extends LinearLayout implements View.OnClickListener {

    private ImageView levelIcon;
    private TextView ssidText;
    private TextView statusText;
    private ImageView statusIcon;
    private ProgressLayout progressLayout;
    private Context context;
    private Wifi wifi;
    private SSAdView adView;
    private SingleNewsItem newsItem;
    private OnVisibilityChangeListener visibilityListener;

    public ActiveWifiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The layout is inflated without attaching and then added, so it becomes the single child
        // of this LinearLayout.
        addView(LayoutInflater.from(context).inflate(R.layout.item_active_wifi, this, false));

        this.levelIcon = (ImageView) findViewById(R.id.levelIcon);
        this.ssidText = (TextView) findViewById(R.id.activeSsid);
        this.statusText = (TextView) findViewById(R.id.activeStatus);
        this.statusIcon = (ImageView) findViewById(R.id.activeStatusIcon);
        this.progressLayout = (ProgressLayout) findViewById(R.id.activeProgress);
        adView = (SSAdView) findViewById(R.id.adView);
        newsItem = (SingleNewsItem) findViewById(R.id.singleNews);
        View securityBtn = findViewById(R.id.securityBtn);
        View discoverBtn = findViewById(R.id.discoverBtn);
        View speedBtn = findViewById(R.id.speedBtn);
        View wifiInfoWrapper = findViewById(R.id.wifiInfoWrapper);
        View discover = findViewById(R.id.discover);


        progressLayout.setAutoProgress(true);
        securityBtn.setOnClickListener(this);
        discoverBtn.setOnClickListener(this);
        speedBtn.setOnClickListener(this);
        wifiInfoWrapper.setOnClickListener(this);
        discover.setOnClickListener(this);
        // getNews blocks while it loads, so it runs on its own thread.
        new Thread(this::getNews).start();
    }

    /**
     * A null or invalid network returns early and leaves visibility unchanged. Only a valid
     * network makes the card visible and updates its text and icon.
     */
    public void updateWifi(Wifi wifi) {

        if (wifi == null) {
            return;
        }
        Logger.verbose("ActiveWifiLayout", "updateWifi:" + wifi.toString());

        // WifiUtils.isInvalid decides; an invalid network leaves the previous SSID and icon in
        // place.
        if (WifiUtils.isInvalid(wifi)) {
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        ssidText.setText(wifi.ssid);
        TypedArray icons = getResources().obtainTypedArray(R.array.wifi_signal_free_icons);
        // The returned level is used as the index into the icon array. The array needs an entry
        // for every level calculateSignalLevel gives for 5 levels. An entry holding no resource yields
        // -1.
        int level = SignalUtils.calculateSignalLevel(wifi.level, 5);
        levelIcon.setImageResource(icons.getResourceId(level, -1));
        // The TypedArray must be recycled once the id has been read.
        icons.recycle();

        this.wifi = wifi;
    }

    /**
     * Maps the detailed state to three looks. Disconnected resets the progress and clears the
     * icon. Connecting starts the progress with no icon. Anything else counts as connected,
     * showing the success icon and finishing the progress. Only that last branch makes the icon
     * visible.
     */
    public void updateState(NetworkInfo.DetailedState state) {
        if (state == null) {
            return;
        }

        statusText.setText(NetworkStateUtils.getStateText(state));
        if (NetworkStateUtils.isDisconnected(state)) {
            progressLayout.reset();
            statusIcon.setImageResource(R.color.transparent);
        } else if (NetworkStateUtils.isConnecting(state)) {
            progressLayout.start();
            statusIcon.setImageResource(R.color.transparent);
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_success);
            progressLayout.finish();
        }
    }

    /**
     * Called for changes to this view or to any ancestor; changedView tells which. The listener
     * receives only the new visibility value.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnActiveWifiLayoutVisibilityChangeListener(OnVisibilityChangeListener l) {
        this.visibilityListener = l;
    }

    public SSAdView getAdView() {
        return adView;
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(int visibility);
    }

    /**
     * Carries one news list from the loader's callback onto the UI thread, where the news item may
     * be touched.
     */
    private class NewsRunnable implements Runnable {

        ArrayList<News> newsList;

        public NewsRunnable(ArrayList<News> list) {
            newsList = list;
        }

        @Override
        public void run() {
            newsItem.setNews(newsList);
        }
    }

    /**
     * Runs on the thread started in the constructor. Both the first load and later updates go
     * through post, so setNews always runs on the view's UI thread, in the order the lists were
     * posted.
     */
    private void getNews() {
        NewsLoader loader = new NewsLoader();
        loader.setListener(new NewsLoader.NewsListener() {
            @Override
            public void onNewsLoaded(final ArrayList<News> newsList) {
                ActiveWifiLayout.this.post(new NewsRunnable(newsList));
            }

            @Override
            public void onNewsUpdated(ArrayList<News> newsList) {
                ActiveWifiLayout.this.post(new NewsRunnable(newsList));
            }
        });
        loader.fetchNews(0, 10 * 60 * 1000);
    }

    /**
     * Each button opens the same host activity with a different fragment and title. The discover
     * entry passes an empty title and an extra true flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover:
                context.startActivity(CommonFragmentActivity.newIntent(context, "", DiscoverFragment.class, null, true));
                break;
            case R.id.securityBtn:
                context.startActivity(CommonFragmentActivity.newIntent(context, R.string.active_security_detection, SafeTestFragment.class, null));
                break;
            case R.id.discoverBtn:
                context.startActivity(CommonFragmentActivity.newIntent(context, R.string.active_network_details, WifiDetailFragment.class, null));
                break;
            case R.id.speedBtn:
                context.startActivity(CommonFragmentActivity.newIntent(context, R.string.active_wifi_speed_test, SpeedTestFragment.class, null));
                break;
        }
    }
}
