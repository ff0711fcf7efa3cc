/*
 * Writes a WiFi row straight to the backend over REST, then reads it back through the app's Parse
 * client as a WifiNetwork, so the model must map to the backend's WiFi class. A random bssid keeps
 * runs apart, and tearDown deletes its rows.
 */
package com.pridavo.light.cloud;

import com.parse.ParseQuery;
import com.ralbenex.model.parse.WifiNetwork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 4: the started app reads the backend's rows as its own Parse classes. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final String bssid = Cloud.newBssid();

    @After
    public void tearDown() throws Exception {
        Cloud.delete(bssid);
    }

    @Test
    public void startedAppReadsTheBackend() throws Exception {
        Cloud.create(new JSONObject().put("bssid", bssid).put("ssid", "Lab").put("password", "labpass12"));
        // getFirst throws when no row matches, so a missing row fails the test here.
        WifiNetwork row = ParseQuery.getQuery(WifiNetwork.class).whereEqualTo("bssid", bssid).getFirst();
        assertEquals("labpass12", row.getString("password"));
    }
}
