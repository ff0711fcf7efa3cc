/*
 * Loads one page of news items as JSON through HttpCache and turns them into News objects with
 * title, cover, source, target URL and read count. fetchNews reports any cached response through
 * onNewsLoaded and pauses two seconds. It then calls HttpCache.load with the given cache time and
 * reports that result through onNewsUpdated. Both steps block the caller, and failures are only
 * logged. Items without an id or without a usable http or https link are dropped.
 */
package com.pridavo.light.tools.loader;

import android.os.Build;
import android.text.TextUtils;

import com.pridavo.cache.HttpCache;
import com.pridavo.light.model.News;
import com.pridavo.light.utils.Prefs;
import com.pridavo.util.Logger;
import com.pridavo.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsLoader {
    private NewsListener listener;

    public void loadNews(int page) {
        // 10 * 60 * 1000 is 600,000 ms, ten minutes.
        fetchNews(page, 10 * 60 * 1000);
    }

    public void fetchNews(int page, long cacheTime) {
        try {
            HttpCache httpCache = new HttpCache();
            httpCache.setUrl(buildUrl(page)).setMethod(0);
            String response = httpCache.read();
            if (!TextUtils.isEmpty(response) && listener != null) {
                listener.onNewsLoaded(parseNews(response));
                Thread.sleep(2000);
            }
            // load is called every time, with no age check here; how cacheTime is applied is up to
            // HttpCache.
            response = httpCache.load(cacheTime);
            if (!TextUtils.isEmpty(response) && listener != null) {
                listener.onNewsUpdated(parseNews(response));
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public ArrayList<News> parseNews(String response) throws UnsupportedEncodingException, JSONException {
        ArrayList<News> newsList = new ArrayList<>();
        JSONObject json_news = new JSONObject(response);
        JSONArray array_news = json_news.getJSONArray("data");
        for (int i = 0; i < array_news.length(); i++) {
            JSONObject json_new = array_news.getJSONObject(i);
            if (!json_new.has("id"))
                continue;
            News news = new News();
            news.title = json_new.optString("title", "");
            news.cover = json_new.optString("image", "");
            news.source = json_new.optString("auth", "");
            // The target comes from the link= part of the url field, split on "&", and is
            // percent-decoded as UTF-8. If several parts start with link=, the last one wins; if
            // none does, news.url is left as News sets it.
            String[] splits = json_new.optString("url", "").split("&");
            for (String split : splits) {
                if (split.startsWith("link=")) {
                    news.url = split.substring(5, split.length());
                    news.url = URLDecoder.decode(news.url, "UTF-8");
                }
            }
            if (TextUtils.isEmpty(news.url) || !news.url.toLowerCase().contains("http://") && !news.url.toLowerCase().contains("https://")) {
                continue;
            }
            news.reads = json_new.optInt("rtimes", 0);
            newsList.add(news);
        }
        return newsList;
    }

    private String buildUrl(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("n", "6");
        params.put("l", Locale.getDefault().toString());
        params.put("m", "46001");
        params.put("r", "46001");
        // The c value is 32 random lowercase letters created on first use and stored under
        // apus_cuid, so later requests reuse it.
        String apUserId = Prefs.getString("apus_cuid");
        if (TextUtils.isEmpty(apUserId)) {
            apUserId = RandomStringUtils.randomAlphabetic(32).toLowerCase();
            Prefs.putString("apus_cuid", apUserId);
        }
        params.put("c", apUserId);
        params.put("v", "28");
        params.put("f", "bs");
        params.put("cid", "100000");
        params.put("model", Build.MODEL);
        params.put("s", "23");
        params.put("o", "android");
        params.put("res", "2.625");
        params.put("pv", "1");
        params.put("mdu", "browser");
        params.put("cmb", "web");
        params.put("page", page + "");
        return "http://news.apusapps.com/api/left?" + UrlUtils.toQueryString(params);
    }

    public void setListener(NewsListener listener) {
        this.listener = listener;
    }

    public interface NewsListener {
        void onNewsLoaded(ArrayList<News> newses);

        void onNewsUpdated(ArrayList<News> newses);
    }
}
