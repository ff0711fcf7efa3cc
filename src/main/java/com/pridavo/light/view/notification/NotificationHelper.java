/*
 * Static front for posting notifications and cancelling them by id.
 */
package com.pridavo.light.view.notification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    private static NotificationManager manager;

    public static void init(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static void notify(BaseNotification notification) {
        notification.show();
    }

    public static void cancel(int id) {
        // init must have run first, because the manager is set only there.
        manager.cancel(id);
    }

}
