/*
 * Inflates a list header that names the connected Wi-Fi network, or shows a disconnected notice
 * instead. The connection state is read once at construction and never refreshed.
 */
package com.pridavo.light.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;

public class AdHeaderView extends FrameLayout {


    public AdHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ad_list_header, this, true);
        if(WifiUtils.isWifiConnected()){
            // When connected, the stored current network must be non-null, because its ssid is
            // read without a check.
            Wifi wifi = WifiStore.getCurrentWifi();
            TextView textView = (TextView) findViewById(R.id.adConnectedWifi);
            textView.setText(context.getString(R.string.ad_header_title, wifi.ssid));
        }else{
            findViewById(R.id.adConnectedWrapper).setVisibility(GONE);
            findViewById(R.id.adWifiDisconnected).setVisibility(VISIBLE);
        }
    }
}
