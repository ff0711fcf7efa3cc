/*
 * Robolectric tests cover the news features: the active card's single item, the Discover screen
 * with its daily picture, trends and news, the paged More news list, the daily breaking-news
 * alarms and their notification, and NewsLoader's item filter. Every test gets a fresh Web, which
 * answers the loaders' hosts through a proxy and gives each news title and link its request's page
 * number. Background loads are waited out with Web.await. The helpers next and click then follow
 * each tap through the intents that the application's shadow records.
 */
package com.pridavo.light.content;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridavo.light.R;
import com.pridavo.light.ResourceIds;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.activities.SettingsActivity;
import com.pridavo.light.fragment.DiscoverFragment;
import com.pridavo.light.fragment.MoreNewsFragment;
import com.pridavo.light.model.LabeledCount;
import com.pridavo.light.model.News;
import com.pridavo.light.scan.StartupLoader;
import com.pridavo.light.tools.loader.NewsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Web web;

    @Before
    public void setUp() throws Exception {
        // A new Web per test, so edits to web.trends or web.news don't carry into later tests.
        web = new Web();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the proxy properties and stops the server after each test.
        web.close();
    }

    /**
     * Pops the next recorded started-activity intent, in start order.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Discards intents until one for type turns up, so one must have been started.
     */
    static Intent next(Class<?> type) {
        Intent intent = next();
        while (!intent.getComponent().getClassName().equals(type.getName())) intent = next();
        return intent;
    }

    /**
     * The row id passed equals its position.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The active card loads news off the main thread and shows an item of it. */
    @Test
    public void activeCardShowsNews() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View single = main.findViewById(ResourceIds.ViewIds.activeWifiLayout).findViewById(R.id.singleNews);
        // The title view only appears once the off-thread load has filled the item.
        Web.await(() -> single.findViewById(R.id.title) != null);
        assertEquals("N0", ((TextView) single.findViewById(R.id.title)).getText().toString());
        // The meta line joins auth "S" and rtimes 3 from Web's news JSON.
        assertEquals("S | 3 reads", ((TextView) single.findViewById(R.id.meta)).getText().toString());
    }

    /** The active card's discover entry opens Discover without a toolbar, which loads its picture, trends and news and opens them. */
    @Test
    public void discoverFromActiveCard() throws Exception {
        // Renames trend t1 so the later search link has to encode a space and an ampersand.
        web.trends = web.trends.replace("\"t1\"", "\"rock & roll\"");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ResourceIds.ViewIds.activeWifiLayout).findViewById(R.id.discover).performClick();
        // Skips any other started intents and opens the Discover one.
        Activity discover = Robolectric.buildActivity(CommonFragmentActivity.class, next(CommonFragmentActivity.class)).setup().get();
        assertEquals(View.GONE, discover.findViewById(R.id.activity_base_toolbar_shadow).getVisibility());
        TextView title = discover.findViewById(ResourceIds.id.dailyPictureTitle);
        AdapterView<?> trends = discover.findViewById(ResourceIds.id.trendingGridView);
        AdapterView<?> news = discover.findViewById(ResourceIds.id.newsListView);
        Web.await(() -> "Lake view ".equals(title.getText().toString()) && trends.getCount() == 6 && news.getCount() == 1);
        discover.findViewById(ResourceIds.id.refreshTrend).performClick();
        // With six per page, the second page holds t6 and t7 only.
        assertEquals("t6", ((LabeledCount) trends.getAdapter().getItem(0)).label);
        assertEquals(2, trends.getCount());
        discover.findViewById(ResourceIds.id.refreshTrend).performClick();
        // The next refresh wraps back to the first page, so position 1 is again "rock & roll".
        assertEquals("t0", ((LabeledCount) trends.getAdapter().getItem(0)).label);

        click(news, 0);
        assertEquals("http://news.test/0", next().getDataString());
        click(trends, 1);
        // The space becomes %20 and the & becomes %26.
        assertEquals("https://www.google.com/search?q=rock%20%26%20roll", next().getDataString());
        discover.findViewById(ResourceIds.id.dailyWrapper).performClick();
        assertEquals("https://www.bing.com/gallery/", next().getDataString());
        discover.findViewById(ResourceIds.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    /** "More news" shows the news passed in, then fetches the next pages as the list reaches its end. */
    @Test
    public void moreNewsPages() throws Exception {
        Intent intent = CommonFragmentActivity.newIntent(app, "", DiscoverFragment.class, null, true);
        Activity discover = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        AdapterView<?> news = discover.findViewById(ResourceIds.id.newsListView);
        // The Discover list must hold its one item before More news can pass it on.
        Web.await(() -> news.getCount() == 1);
        discover.findViewById(ResourceIds.id.moreNews).performClick();
        intent = next();
        assertEquals(MoreNewsFragment.class.getName(), intent.getStringExtra("common.fragment"));
        Activity more = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        AdapterView<?> list = more.findViewById(R.id.listView);
        // The item passed in is shown before any page is fetched.
        assertEquals("N0", ((News) list.getItemAtPosition(0)).title);
        Web.await(() -> list.getCount() >= 4);
        // Reaching the end must request pages 3, 4 and 5. The message lists every URL seen if it
        // fails.
        assertTrue(web.urls.toString(), web.urls.stream().map(Web::page).toList().containsAll(List.of("3", "4", "5")));
        click(list, 1);
        assertTrue(next().getDataString().startsWith("http://news.test/"));
    }

    /** Failed pages leave the list able to ask for more once it is laid out again. */
    @Test
    public void moreNewsAsksAgainAfterFailedPages() throws Exception {
        String served = web.news;
        // With news null, Web answers the news host with 404, so every page fails.
        web.news = null;
        Bundle args = new Bundle();
        // One placeholder item gives the list an end to reach.
        args.putParcelableArrayList("news", new ArrayList<>(List.of(new News())));
        Activity more = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.newIntent(app, R.string.breaking_news, MoreNewsFragment.class, args)).setup().get();
        AdapterView<?> list = more.findViewById(R.id.listView);
        // All three pages must have been asked for and failed before news is served again.
        Web.await(() -> web.urls.stream().map(Web::page).toList().containsAll(List.of("3", "4", "5")));
        web.news = served;
        // Relaying out the list is what lets it ask again. A count above 1 means a page now
        // succeeded.
        Web.await(() -> {
            list.requestLayout();
            return list.getCount() > 1;
        });
    }

    /** Startup schedules the news alarms; each runs NotifyTask, whose notification opens Discover and that item. */
    @Test
    public void breakingNewsNotification() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TreeMap<Integer, ScheduledAlarm> news = new TreeMap<>();
        // Collects the alarms whose intent extra "extra" is 100 to 102, retrying until all three
        // are scheduled. The TreeMap keys them by that type.
        Web.await(() -> {
            for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                int type = shadowOf(alarm.operation).getSavedIntent().getIntExtra("extra", 0);
                if (type >= 100 && type <= 102) news.put(type, alarm);
            }
            return news.size() == 3;
        });
        // Types 100, 101 and 102 fire at hours 8, 12 and 18, each repeating daily.
        int[] hours = {8, 12, 18};
        for (int i = 0; i < 3; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(news.get(100 + i).getTriggerAtMs());
            assertEquals(hours[i], at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, news.get(100 + i).getIntervalMs());
        }
        // A second startup must leave the same alarm objects scheduled rather than replacing them.
        StartupLoader.load(app); // scheduled alarms stay as they are
        assertTrue(shadowOf(alarms).getScheduledAlarms().containsAll(news.values()));
        // Fires the noon alarm's PendingIntent by hand.
        news.get(101).operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 3 once the news load ends.
        Web.await(() -> shadowOf(manager).getNotification(3) != null);
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("N0", notification.extras.getString(Notification.EXTRA_TEXT));

        // Launching with the tap's saved intent must open the item's link at once.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<CommonFragmentActivity> discover = Robolectric.buildActivity(CommonFragmentActivity.class, tap).setup();
        assertEquals("http://news.test/0", next().getDataString());
        // Delivering the same tap to the running activity must open the link again.
        discover.newIntent(tap);
        assertEquals("http://news.test/0", next().getDataString());
    }

    /** Only items with an id and an http or https link in "link=" (URL-decoded, the last one) become news. */
    @Test
    public void parseNewsKeepsItemsWithIdAndWebLink() throws Exception {
        ArrayList<News> news = new NewsLoader().parseNews("{\"data\":[{\"title\":\"no id\",\"url\":\"x?link=http%3A%2F%2Fa\"},"
                + "{\"id\":2,\"url\":\"x?a=1&link=https%3A%2F%2Fb\"},"
                + "{\"id\":4,\"url\":\"x?link=market%3A%2F%2Fc\"},"
                + "{\"id\":3,\"title\":\"kept\",\"url\":\"x?link=http%3A%2F%2Fold&link=http%3A%2F%2Fnew%3Fq%3D1\"}]}");
        assertEquals(2, news.size());
        assertEquals("https://b", news.get(0).url);
        assertEquals("kept", news.get(1).title);
        assertEquals("http://new?q=1", news.get(1).url);
    }
}
