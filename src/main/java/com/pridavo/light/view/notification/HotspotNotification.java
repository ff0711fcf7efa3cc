/*
 * Ongoing notice that the hotspot is on, showing how many clients are connected. Tapping it opens
 * the hotspot screen with new-task and clear-top flags.
 */
package com.pridavo.light.view.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.pridavo.light.R;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.fragment.HotspotFragment;

public class HotspotNotification extends BaseNotification {
    public HotspotNotification(int connectedClients) {
        String msg = context.getString(R.string.hotspot_active);
        builder.setContentTitle(msg);
        builder.setContentText(context.getString(R.string.hotspot_active_connected_clients, connectedClients));
        builder.setTicker(msg);
        // Overrides the base auto-cancel so a tap does not remove it; with ongoing also set, it
        // cannot be swiped away.
        builder.setAutoCancel(false);
        makeOngoing();
    }

    @Override
    public int getLargeIconRes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notify_hotspot_large :
                R.drawable.ic_notify_hotspot_large_square;
    }

    @Override
    public int getSmallIconRes() {
        // Before KitKat, the base launcher icon is used instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.ic_notify_hotspot_small :
                super.getSmallIconRes();
    }

    @Override
    protected int getNotifyId() {
        // Posting again with a new client count replaces the shown notice, since the id stays 2.
        return 2;
    }

    @Override
    protected PendingIntent createContentIntent() {
        Intent intent = CommonFragmentActivity.newIntent(context, R.string.hotspot, HotspotFragment.class, null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
