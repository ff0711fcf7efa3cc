/*
 * Fetches image-of-the-day metadata as JSON through HttpCache and turns each entry into an
 * AddressPair of image URL and caption. load hands any cached response to onImagesLoaded and waits
 * two seconds. Then, if the cache is over an hour old, it downloads again and reports through
 * onImagesUpdated. It blocks the caller during the pause and the download, and every failure,
 * including JSON errors, is only logged.
 */
package com.pridavo.light.tools.loader;

import android.text.TextUtils;

import com.pridavo.cache.HttpCache;
import com.pridavo.light.model.AddressPair;
import com.pridavo.util.Logger;
import com.pridavo.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingImageLoader {
    private ImageListener listener;

    public void load() {
        try {
            HttpCache httpCache = new HttpCache();
            httpCache.setUrl(buildUrl()).setMethod(0);
            String content = httpCache.read();
            if (!TextUtils.isEmpty(content) && listener != null) {
                listener.onImagesLoaded(parseImages(content));
                Thread.sleep(2000);
            }
            // 1000 * 60 * 60 is 3,600,000 ms, one hour; a newer cache produces no onImagesUpdated
            // call.
            if (System.currentTimeMillis() - httpCache.getLastModified() > 1000 * 60 * 60) {
                content = httpCache.load(1000 * 60 * 60);
                if (!TextUtils.isEmpty(content) && listener != null) {
                    listener.onImagesUpdated(parseImages(content));
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private ArrayList<AddressPair> parseImages(String content) throws JSONException {
        ArrayList<AddressPair> list = new ArrayList<>();
        JSONObject json_images = new JSONObject(content);
        JSONArray array_images = json_images.getJSONArray("images");
        for (int i = 0; i < array_images.length(); i++) {
            JSONObject json_image = array_images.getJSONObject(i);
            AddressPair addressPair = new AddressPair();
            // The URL is the host, the entry's urlbase and a fixed 1366x768 suffix; a missing
            // urlbase leaves only the host and the suffix.
            addressPair.primary = "http://www.bing.com/" + json_image.optString("urlbase", "") + "_1366x768.jpg";
            addressPair.secondary = json_image.optString("copyright", "");
            // Keeps the text before the first "(©", e.g. "Lake at dawn (© Someone)" becomes "Lake
            // at dawn " with its trailing space; text without the marker is kept whole.
            addressPair.secondary = addressPair.secondary.split("\\(©")[0];
            list.add(addressPair);
        }
        return list;
    }

    private String buildUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("n", "1");
        // The mkt value is the default locale with underscores turned into hyphens, e.g. en_US
        // becomes en-US.
        params.put("mkt", Locale.getDefault().toString().replace("_", "-"));
        return "http://www.bing.com/HPImageArchive.aspx?format=js&idx=0&" +
                UrlUtils.toQueryString(params);
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }


    public interface ImageListener {
        public void onImagesLoaded(ArrayList<AddressPair> images);

        public void onImagesUpdated(ArrayList<AddressPair> images);
    }

}
