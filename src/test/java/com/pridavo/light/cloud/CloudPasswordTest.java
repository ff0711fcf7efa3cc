/*
 * End to end for a password shared by others. The test puts a backend row with a password for one
 * bssid and fakes a scan of that network next to a second secured one. It then launches to
 * MainActivity and waits until the list files the first network as free while the second still
 * needs a password. It then checks that the local Wifi table holds the cloud password, that the
 * cloud icon's dialog shows and shares it, and that tapping the item configures the network with
 * it. Only bssid gets a backend row, so tearDown deletes just that one.
 */
package com.pridavo.light.cloud;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.ResourceIds.ViewIds;
import com.pridavo.light.fragment.WifiListFragment;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.view.adapter.WifiListAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: passwords shared by others come from the backend's WiFi class. */
@RunWith(RobolectricTestRunner.class)
public class CloudPasswordTest {

    private final String bssid = Cloud.newBssid();
    private final String otherBssid = Cloud.newBssid();

    @After
    public void tearDown() throws Exception {
        Cloud.delete(bssid);
    }

    /**
     * Searches the attached fragments for the Wi-Fi list and fails with an AssertionError when
     * none is attached.
     */
    static ListView list(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WifiListFragment) {
                return f.getView().findViewById(ViewIds.listView);
            }
        }
        throw new AssertionError("no Wi-Fi list");
    }

    static WifiListAdapter adapter(ListView list) {
        // The list has a header view, so ListView wraps the adapter in a HeaderViewListAdapter;
        // this unwraps it.
        return (WifiListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The list position (header included) of the network, or -1. */
    static int position(ListView list, String ssid) {
        WifiListAdapter adapter = adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            Wifi wifi = adapter.getWifi(i);
            if (wifi != null && ssid.equals(wifi.ssid)) {
                // Adds one for the single header ahead of the adapter's items: adapter index 2 is
                // list position 3.
                return i + 1;
            }
        }
        return -1;
    }

    /** The title of the section the network is listed in. */
    static String section(ListView list, String ssid) {
        WifiListAdapter adapter = adapter(list);
        String title = null;
        // Walks the items in order, building a fresh view for each. A null Wifi with a title view
        // marks a section header, and the last header seen is the first match's section.
        for (int i = 0; i < adapter.getCount(); i++) {
            Wifi wifi = adapter.getWifi(i);
            android.widget.TextView header = adapter.getView(i, null, list).findViewById(ViewIds.title);
            if (wifi == null && header != null) {
                title = header.getText().toString();
            } else if (wifi != null && ssid.equals(wifi.ssid)) {
                return title;
            }
        }
        return null;
    }

    @Test
    public void cloudPasswordMakesNetworkFreeAndConnectsWithoutTyping() throws Exception {
        Cloud.create(new JSONObject().put("bssid", bssid).put("ssid", "Cafe").put("password", "cloudpass1"));
        Cloud.scanResults(Cloud.scan("Cafe", bssid, "[WPA2-PSK-CCMP][ESS]"),
                Cloud.scan("Neighbour", otherBssid, "[WPA2-PSK-CCMP][ESS]"));

        FragmentActivity activity = (FragmentActivity) Cloud.launchMain();
        ListView list = list(activity);
        String free = activity.getString(R.string.free_wifi);
        // The cloud lookup runs in the background, so the test polls until the network moves to
        // the free section.
        Cloud.await("cloud password", () -> free.equals(section(list, "Cafe")));
        assertEquals(activity.getString(R.string.password_required), section(list, "Neighbour"));

        // The cloud password must also reach the local ActiveAndroid Wifi row for this bssid.
        Wifi row = new Select().from(Wifi.class).where("bssid = ?", bssid).executeSingle();
        assertEquals("cloudpass1", row.wnysPassword);

        // The cloud icon's dialog shows the password, and "Send" shares that one.
        list.getAdapter().getView(position(list, "Cafe"), null, list).findViewById(ViewIds.typeIcon).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("cloudpass1", ((TextView) dialog.findViewById(R.id.password)).getText().toString());
        // The negative button is "Send". The started activity is a chooser whose EXTRA_INTENT
        // holds the share intent with the text.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent send = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wi-Fi: Cafe\nPassword: cloudpass1", send.getStringExtra(Intent.EXTRA_TEXT));

        int pos = position(list, "Cafe");
        // Position and id are both the list position, header included.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The first configured network must be the one this click set up, with SSID and key quoted
        // as WifiConfiguration stores them.
        WifiConfiguration config = Cloud.wifiManager().getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", config.SSID);
        assertEquals("\"cloudpass1\"", config.preSharedKey);
    }
}
