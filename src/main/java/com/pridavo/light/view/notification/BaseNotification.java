/*
 * Base for the app's notifications. The constructor builds a shared builder, taking icons and
 * style from overridable hooks and setting common defaults. Subclasses then add text and flags.
 * show attaches the subclass's content intent and posts under the subclass's fixed id, and posting
 * again with the same id replaces the earlier notification.
 */
package com.pridavo.light.view.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pridavo.light.R;
import com.pridavo.app.App;

public abstract class BaseNotification {

    protected NotificationManager manager;

    protected android.support.v4.app.NotificationCompat.Builder builder;

    /**
     * Set from the application before the constructor body runs, so subclass constructors can use
     * it.
     */
    protected Context context = App.getApplication();

    /**
     * The icon and style hooks run here, before a subclass's own fields are assigned, so overrides
     * must not read those fields.
     */
    public BaseNotification() {
        builder = new android.support.v4.app.NotificationCompat.Builder(context);
        int largeIcon = getLargeIconRes();
        // A hook that returns 0 leaves that icon unset.
        if (largeIcon != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        int smallIcon = getSmallIconRes();
        if (smallIcon != 0)
            builder.setSmallIcon(smallIcon);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Lights only by default; applyAlertDefaults adds sound.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // Subclasses can turn this off, as the hotspot notice does.
        builder.setAutoCancel(true);
        android.support.v4.app.NotificationCompat.Style style = createStyle();
        if (style != null)
            builder.setStyle(style);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.grey));
        }
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected abstract int getNotifyId();

    public void makeOngoing() {
        builder.setOngoing(true);
    }

    protected abstract PendingIntent createContentIntent();

    public void show() {
        // The content intent is created on every show, not in the constructor.
        builder.setContentIntent(createContentIntent());
        manager.notify(getNotifyId(), builder.build());
    }

    protected void applyAlertDefaults() {
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
    }


    public android.support.v4.app.NotificationCompat.Style createStyle() {
        return null;
    }

    public int getLargeIconRes() {
        return R.mipmap.ic_launcher;
    }

    public int getSmallIconRes() {
        return R.mipmap.ic_launcher;
    }

}
