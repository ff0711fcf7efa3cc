/*
 * Alerts about a breaking news item with sound. Tapping it opens the discover screen with the item
 * passed along.
 */
package com.pridavo.light.view.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.pridavo.light.R;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.fragment.DiscoverFragment;
import com.pridavo.light.model.News;

public class BreakingNewsNotification extends BaseNotification  {
    private News news;

    public BreakingNewsNotification(News news) {
        // The item is stored after the base constructor has run. That works because the item is
        // first read in createContentIntent during show.
        this.news = news;
        String msg = context.getString(R.string.breaking_news);
        builder.setContentTitle(msg);
        builder.setContentText(news.title);
        builder.setTicker(msg);
        applyAlertDefaults();
    }

    @Override
    public int getLargeIconRes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notify_news_large :
                R.drawable.ic_notify_news_large_square;
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.ic_notify_news_small;
    }

    @Override
    protected int getNotifyId() {
        // UpdateNotification also posts with id 3, so either one replaces the other.
        return 3;
    }

    @Override
    protected PendingIntent createContentIntent() {
        Intent intent = CommonFragmentActivity.newIntent(context, "", DiscoverFragment.class, null, true);
        intent.putExtra("extra.from_notify", true);
        intent.putExtra("news", news);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 3 with update-current means a newer notice's extras replace those of a
        // pending intent already issued.
        return PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
