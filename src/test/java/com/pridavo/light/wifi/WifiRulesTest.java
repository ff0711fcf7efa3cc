/*
 * Robolectric tests of the rules the Wi-Fi screens rest on, called directly rather than through
 * the UI. They cover how WifiUtils merges a scan with configured networks and stored passwords,
 * and how capability strings map to security codes that survive a connect. They also check which
 * passwords WifiInputView accepts for each code, how Wifi objects compare, and when
 * WifiStateManager keeps or drops a typed password. Inputs come from helpers inherited from
 * Device, and stored rows are read back with row.
 */
package com.pridavo.light.wifi;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.pridavo.light.R;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStateManager;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.view.component.WifiInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static org.junit.Assert.*;

/** The rules the jobs rest on: the merged scan list, security codes, password rules, kept passwords. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest extends Device {

    /**
     * Same SSID and security merge into one entry with the strongest level: Home at -80 and -55
     * gives -55, with the -55 bssid. The open Home (code 2) stays separate, so security is part of
     * a network's identity. Cafe's password is found though stored under another bssid. The
     * empty-SSID access point yields no entry. The open Home comes last although its -60 beats
     * Cafe's -65, so order is not by signal alone.
     */
    @Test
    public void scanListHasOneEntryPerNetworkWithItsConfigurationStoredPasswordAndStrongestSignal() {
        int home = configure("Home");
        stored("Guest", "5", 4, "abcde");
        stored("Cafe", "9", 6, "cafe1234");
        scan(ap("Home", "1", PSK, -80), ap("Home", "2", PSK, -55), ap("Home", "3", "[ESS]", -60),
                ap("Guest", "5", "[WEP][ESS]", -75), ap("Cafe", "6", PSK, -65), ap("", "7", PSK, -40));
        List<String> entries = new ArrayList<>();
        for (Wifi w : WifiUtils.scanResults()) {
            // substring(16) keeps the bssid from index 16, which is the last digit of a
            // 17-character address such as 0a:00:00:00:00:01.
            entries.add(w.ssid + " " + w.capabilities + " " + w.bssid.substring(16) + " " + w.level + " " + w.networkId + " " + w.password);
        }
        // networkId is -1 for a network with no configuration, and password is null where none was
        // stored.
        assertEquals(List.of("Home 6 2 -55 " + home + " null", "Cafe 6 6 -65 -1 cafe1234", "Guest 4 5 -75 -1 abcde",
                "Home 2 3 -60 -1 null"), entries);
    }

    /**
     * Open maps to 2, WEP to 4, any PSK to 6 (the mixed WPA/WPA2 string included), EAP to 8, and
     * null to 0.
     */
    @Test
    public void securityCodesComeFromCapabilitiesAndSurviveTheConfigurationsConnectWrites() {
        String[] capabilities = {"[ESS]", "[WEP][ESS]", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", "[WPA2-EAP-CCMP][ESS]", null};
        int[] codes = {2, 4, 6, 8, 0};
        for (int i = 0; i < codes.length; i++) {
            // The capability string is the assertion message, so a failure names its input.
            assertEquals(capabilities[i], codes[i], WifiUtils.parseCapabilities(capabilities[i]));
        }
        // connect writes a configuration (the second time it updates it); the saved list reads it back.
        for (int code = 2; code <= 8; code += 2) {
            Wifi wifi = stored("Net" + code, null, code, "12345678");
            wifi.identify = "me";
            WifiUtils.connect(wifi, true);
            WifiUtils.connect(wifi, true);
        }
        List<String> saved = new ArrayList<>();
        for (Wifi wifi : WifiUtils.getSavedWifis()) {
            saved.add(wifi.ssid + " " + wifi.capabilities);
        }
        // Each saved network reads back the code it was connected with.
        assertEquals(List.of("Net2 2", "Net4 4", "Net6 6", "Net8 8"), saved);
        for (int code = 2; code <= 8; code += 2) {
            // Forgetting by SSID and code is expected to succeed for each of the four.
            assertTrue(WifiUtils.forgetNetwork("Net" + code, code));
        }
    }

    /**
     * PSK (6) needs at least eight characters: 1234567 fails and 12345678 passes. EAP (8) also
     * needs a non-empty identity. WEP (4) accepts any non-empty password, even a single character.
     */
    @Test
    public void passwordRulesFollowTheSecurityType() {
        assertFalse(valid(6, "", "1234567"));
        assertTrue(valid(6, "", "12345678"));
        assertFalse(valid(8, "", "12345678"));
        assertFalse(valid(8, "me", "1234567"));
        assertTrue(valid(8, "me", "12345678"));
        assertFalse(valid(4, "", ""));
        assertTrue(valid(4, "", "a"));
    }

    static boolean valid(int capabilities, String identity, String password) {
        Wifi wifi = new Wifi();
        wifi.capabilities = capabilities;
        WifiInputView view = new WifiInputView(app(), wifi, false);
        // A one-element array lets the lambda record the latest validity, since a lambda cannot
        // assign a local variable.
        boolean[] valid = {false};
        view.setInputChangeListener(v -> valid[0] = v);
        ((EditText) view.findViewById(R.id.identity_input)).setText(identity);
        ((EditText) view.findViewById(R.id.password_input)).setText(password);
        // Identity is typed before password, so the last callback sees both fields. If the
        // listener never fires, the method returns false.
        return valid[0];
    }

    @Test
    public void networksEqualByNameAndSecurityHashAlike() {
        // The two Home entries differ only in bssid and count as one, as do the two blank Wifi
        // objects, giving two elements. A HashSet merges them only when equal objects also hash
        // alike.
        Set<Wifi> set = new HashSet<>(Arrays.asList(stored("Home", "1", 6, null), stored("Home", "2", 6, null), new Wifi(), new Wifi()));
        assertEquals(2, set.size());
    }

    @Test
    public void aTypedPasswordWaitsForItsOwnNetworkAndOnlyAnAuthenticationErrorDropsIt() {
        Wifi office = stored("Office", "2", 6, null);
        office.tempPassword = "12345678";
        office.save();
        // A DISCONNECTED state with error -1, not an authentication error, must keep the typed
        // password.
        WifiStateManager.handleSupplicantError(SupplicantState.DISCONNECTED, -1);
        WifiStore.setCurrentWifi(stored("Home", "1", 6, null));
        // Connecting to Home, a different network, neither promotes nor drops Office's typed
        // password.
        WifiStateManager.handleNetworkState(CONNECTED);
        assertEquals("12345678 null", row("Office").tempPassword + " " + row("Office").password);
        // Here, with ERROR_AUTHENTICATING, the typed password is finally cleared.
        WifiStateManager.handleSupplicantError(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertNull(row("Office").tempPassword);
    }
}
