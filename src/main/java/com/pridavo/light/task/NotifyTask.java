package com.pridavo.light.task;

import com.pridavo.light.model.News;
import com.pridavo.light.tools.loader.NewsLoader;
import com.pridavo.light.view.notification.BreakingNewsNotification;

import java.util.ArrayList;

/**
 * Loads the news on a background thread and shows the first item as a breaking-news notification.
 */
public class NotifyTask implements Runnable {

    private ArrayList<News> news;

    public static void start() {
        new Thread(new NotifyTask()).start();
    }

    @Override
    public void run() {
        NewsLoader loader = new NewsLoader();
        loader.setListener(new NewsLoader.NewsListener() {
            @Override
            public void onNewsLoaded(ArrayList<News> newses) {
                news = newses;
            }

            @Override
            public void onNewsUpdated(ArrayList<News> newses) {
                news = newses;
            }
        });
        // Returns once the cached and the fresh copy have been delivered; the last one wins.
        loader.loadNews(0);
        if (news != null && news.size() > 0) {
            new BreakingNewsNotification(news.get(0)).show();
        }
    }
}
