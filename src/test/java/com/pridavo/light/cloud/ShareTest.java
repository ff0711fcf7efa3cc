/*
 * Robolectric tests check when a typed WiFi password ends up as a backend row for the test's
 * network. start() seeds a scan of "Home" at a fresh bssid, launches the main activity and
 * service, and waits until the network is listed and a device id exists. typePassword then drives
 * the UI, either by the long-press share menu or by a plain click, and submits the password
 * dialog. Each test reports the connection through Cloud.connected and reads the rows back with
 * Cloud.rows, and tearDown deletes whatever rows that bssid gained.
 */
package com.pridavo.light.cloud;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.utils.AppStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job 2: a network's password is shared to the backend once the shared connection succeeds. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The tests key all backend rows by this bssid, so tearDown can remove exactly what this test
     * instance uploaded.
     */
    private final String bssid = Cloud.newBssid();

    @After
    public void tearDown() throws Exception {
        Cloud.delete(bssid);
    }

    private ListView start() throws Exception {
        Cloud.scanResults(Cloud.scan("Home", bssid, "[WPA2-PSK-CCMP][ESS]"));
        FragmentActivity activity = (FragmentActivity) Cloud.launchMain();
        Cloud.startMainService();
        ListView list = CloudPasswordTest.list(activity);
        // The position has to be above 0 before the scan counts as listed.
        Cloud.await("scan listed", () -> CloudPasswordTest.position(list, "Home") > 0);
        // Uploaded rows carry this id, and sharedConnectionIsUploaded compares device_id with it.
        Cloud.await("device id", () -> AppStorage.deviceId != null);
        return list;
    }

    /** Long-press menu "share" (or a click for a plain connect), then the dialog's button. */
    private void typePassword(ListView list, boolean share, String password) {
        int pos = CloudPasswordTest.position(list, "Home");
        if (share) {
            // The listener is called directly with a null view, and the row's id is set equal to
            // its position.
            list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
            ListView menu = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
            int item = 0;
            // The menu adapter holds string resource ids, so the match is against R.string.share.
            // If no item matches, the loop runs past the adapter's end.
            while (!menu.getAdapter().getItem(item).equals(R.string.share)) {
                item++;
            }
            menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        } else {
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        }
        // Both paths end on the password dialog, which is then the latest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.password_input)).setText(password);
        // Only the share path ticks wifi_owner, and that box is what the tests treat as a share.
        if (share) {
            ((CheckBox) dialog.getCustomView().findViewById(R.id.wifi_owner)).setChecked(true);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private int networkId() {
        // Takes the first configured network. In the second test both attempts read this same
        // entry.
        return Cloud.wifiManager().getConfiguredNetworks().get(0).networkId;
    }

    @Test
    public void sharedConnectionIsUploaded() throws Exception {
        ListView list = start();
        typePassword(list, true, "sharedpass");
        Cloud.connected("Home", bssid, networkId());
        Cloud.await("uploaded", () -> Cloud.rows(bssid).length() == 1);
        JSONObject row = Cloud.rows(bssid).getJSONObject(0);
        assertEquals("Home", row.getString("ssid"));
        assertEquals("sharedpass", row.getString("password"));
        // The stored capabilities value must equal 6 for this scan's capability string.
        assertEquals(6, row.getInt("capabilities"));
        assertEquals(AppStorage.deviceId, row.getString("device_id"));
    }

    @Test
    public void connectionNotPreparedOrFailedUploadsNothing() throws Exception {
        ListView list = start();
        // A plain connect with the owner box left alone must upload nothing, even after it
        // connects.
        typePassword(list, false, "typedpass1");
        Cloud.connected("Home", bssid, networkId());
        Cloud.settle();

        typePassword(list, true, "wrongpass1");
        // The supplicant reports DISCONNECTED with ERROR_AUTHENTICATING for the shared attempt, so
        // the connection that follows must not upload the wrong password.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        Cloud.connected("Home", bssid, networkId());
        Cloud.settle();
        // Neither the unshared connect nor the failed share may leave a row.
        assertEquals(0, Cloud.rows(bssid).length());
    }

    @Test
    public void shareBeforeDeviceIdIsSettledIsUploaded() throws Exception {
        ListView list = start();
        // Clears the id after start() has seen it set, and the share must still be uploaded.
        AppStorage.deviceId = null;
        typePassword(list, true, "earlypass1");
        Cloud.connected("Home", bssid, networkId());
        Cloud.await("uploaded", () -> Cloud.rows(bssid).length() == 1);
        assertEquals("earlypass1", Cloud.rows(bssid).getJSONObject(0).getString("password"));
    }
}
