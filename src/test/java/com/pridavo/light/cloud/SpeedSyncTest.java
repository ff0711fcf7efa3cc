/*
 * Robolectric tests check that WiFi speeds saved locally are sent to the backend when the screen
 * turns off. storeSpeed saves an ActiveAndroid Wifi record marked as synced (1) or pending (0),
 * and row reads it back by bssid. screenOff starts the main service and then broadcasts
 * ACTION_SCREEN_OFF. The tests compare the local sync flag with the backend rows, and tearDown
 * deletes the rows of all three bssids.
 */
package com.pridavo.light.cloud;

import android.content.Intent;

import com.activeandroid.query.Select;
import com.pridavo.light.model.Wifi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 3: measured speeds reach the backend's WiFi rows when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
public class SpeedSyncTest {

    private final String bssid = Cloud.newBssid();
    private final String syncedBssid = Cloud.newBssid();
    private final String unknownBssid = Cloud.newBssid();

    @After
    public void tearDown() throws Exception {
        // Deletes the backend rows for every bssid these tests may touch.
        Cloud.delete(bssid, syncedBssid, unknownBssid);
    }

    /** A speed stored the way SpeedTestFragment stores it. */
    private static void storeSpeed(String bssid, long speed, int hasSync) {
        Wifi wifi = new Wifi();
        wifi.bssid = bssid;
        wifi.ssid = "Office";
        wifi.capabilities = 6;
        wifi.speed = speed;
        // 0 marks the speed as pending; the tests expect it to become 1 once it is sent.
        wifi.speedHasSync = hasSync;
        wifi.save();
    }

    private static Wifi row(String bssid) {
        // executeSingle gives the first matching record.
        return new Select().from(Wifi.class).where("bssid = ?", bssid).executeSingle();
    }

    private static void screenOff() {
        // The service is started first because the screen-off broadcast is what the tests expect
        // it to react to.
        Cloud.startMainService();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void screenOffSyncsStoredSpeed() throws Exception {
        // A speed is only sent to a bssid that already has a backend row, so one is created first.
        Cloud.create(new JSONObject().put("bssid", bssid).put("ssid", "Office").put("password", "officepass"));
        storeSpeed(bssid, 1200, 0);
        screenOff();
        Cloud.await("synced", () -> row(bssid).speedHasSync == 1);
        // The stored speed of 1200 must show up in speed_count.
        assertEquals(1200, Cloud.rows(bssid).getJSONObject(0).getInt("speed_count"));
    }

    @Test
    public void onlyUnsyncedSpeedsWithABackendRowAreSent() throws Exception {
        Cloud.create(new JSONObject().put("bssid", syncedBssid).put("ssid", "Office").put("password", "officepass"));
        // Already synced (flag 1), so it must not be sent again.
        storeSpeed(syncedBssid, 900, 1);
        // Pending, but no backend row exists for it, so it is neither sent nor marked.
        storeSpeed(unknownBssid, 700, 0);
        screenOff();
        Cloud.settle();
        // speed_count stays absent, which shows nothing reached the synced row.
        assertFalse(Cloud.rows(syncedBssid).getJSONObject(0).has("speed_count"));
        assertEquals(0, row(unknownBssid).speedHasSync);
        assertEquals(0, Cloud.rows(unknownBssid).length());
    }
}
