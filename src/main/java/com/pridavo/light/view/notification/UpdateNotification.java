/*
 * Announces an available update with the given text. Tapping it opens the intent from
 * AppUtils.getRateAppIntent, and the large icon stays the base launcher icon.
 */
package com.pridavo.light.view.notification;

import android.app.PendingIntent;
import android.os.Build;

import com.pridavo.light.R;
import com.pridavo.util.AppUtils;

public class UpdateNotification extends BaseNotification {
    public UpdateNotification(String updateInfo) {
        String msg = context.getString(R.string.update_available);
        builder.setContentTitle(msg);
        builder.setContentText(updateInfo);
        builder.setTicker(msg);
    }

    @Override
    public int getSmallIconRes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.ic_notify_update_small :
                super.getSmallIconRes();
    }

    @Override
    protected int getNotifyId() {
        // Shares id 3 with the breaking news notice, so showing one replaces the other.
        return 3;
    }

    @Override
    protected PendingIntent createContentIntent() {
        return PendingIntent.getActivity(context, 0, AppUtils.getRateAppIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
