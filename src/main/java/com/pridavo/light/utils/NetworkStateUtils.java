/*
 * Sorts a NetworkInfo.DetailedState into connected, connecting or disconnected and maps it to a
 * display string from resources. The three predicates list disjoint sets of states, so at most one
 * of them is true for a given state.
 */
package com.pridavo.light.utils;

import android.net.NetworkInfo.DetailedState;

import com.pridavo.light.R;
import com.pridavo.util.AppUtils;

public class NetworkStateUtils {

    public static boolean isConnected(DetailedState state) {
        // Only CONNECTED counts; a null state gives false here instead of an exception.
        return state == DetailedState.CONNECTED;
    }

    public static boolean isConnecting(DetailedState state) {
        // A switch on a null enum throws NullPointerException, so this and the switches below need
        // a non-null state.
        switch (state) {
            case CONNECTING:
            case AUTHENTICATING:
            case OBTAINING_IPADDR:
            // These two still count as connecting, not connected, so isConnected reports the link
            // as up only once the state reaches CONNECTED.
            case VERIFYING_POOR_LINK:
            case CAPTIVE_PORTAL_CHECK:
                return true;
            default:
                return false;
        }
    }

    public static boolean isDisconnected(DetailedState state) {
        switch (state) {
            // States with no link in progress count as disconnected, including IDLE and SCANNING.
            case IDLE:
            case SCANNING:
            case DISCONNECTING:
            case DISCONNECTED:
            case SUSPENDED:
            case FAILED:
            case BLOCKED:
                return true;
            default:
                return false;
        }
    }

    public static String getStateText(DetailedState state) {
        // Each text is looked up through the application context, so it follows the app's current
        // locale; any state without a case gives an empty string.
        switch (state) {
            case IDLE:
                return AppUtils.getString(R.string.wifi_state_idle);
            case SCANNING:
                return AppUtils.getString(R.string.wifi_state_scanning);
            case CONNECTING:
                return AppUtils.getString(R.string.wifi_state_connecting);
            case AUTHENTICATING:
                return AppUtils.getString(R.string.wifi_state_authenticating);
            case OBTAINING_IPADDR:
                return AppUtils.getString(R.string.wifi_state_obtaining_ipaddr);
            case CONNECTED:
                return AppUtils.getString(R.string.wifi_state_connected);
            case SUSPENDED:
                return AppUtils.getString(R.string.wifi_state_suspended);
            case DISCONNECTING:
                return AppUtils.getString(R.string.wifi_state_disconnecting);
            case DISCONNECTED:
                return AppUtils.getString(R.string.wifi_state_disconnected);
            case FAILED:
                return AppUtils.getString(R.string.wifi_state_failed);
            case BLOCKED:
                return AppUtils.getString(R.string.wifi_state_blocked);
            case VERIFYING_POOR_LINK:
                return AppUtils.getString(R.string.wifi_state_verifying_poor_link);
            case CAPTIVE_PORTAL_CHECK:
                return AppUtils.getString(R.string.wifi_state_captive_portal_check);
            default:
                return "";
        }
    }
}
