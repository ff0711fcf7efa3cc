/*
 * Loads trending search terms with their popularity counts as JSON through HttpCache, choosing the
 * region by the mobile country code of the current network operator. load reports a cached
 * response through onTrendsLoaded and pauses two seconds. It then calls HttpCache.load with a
 * ten-minute cache time and reports through onTrendsUpdated. It blocks the caller and only logs
 * failures.
 */
package com.pridavo.light.tools.loader;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pridavo.cache.HttpCache;
import com.pridavo.app.App;
import com.pridavo.light.model.LabeledCount;
import com.pridavo.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendLoader {


    private TrendListener listener;

    public void load() {
        try {
            HttpCache httpCache = new HttpCache();
            httpCache.setUrl(buildUrl()).setMethod(0);
            String content = httpCache.read();
            if (!TextUtils.isEmpty(content) && listener != null) {
                listener.onTrendsLoaded(parseTrends(content));
                Thread.sleep(2000);
            }
            content = httpCache.load(10 * 60 * 1000);
            if (!TextUtils.isEmpty(content) && listener != null) {
                listener.onTrendsUpdated(parseTrends(content));
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public ArrayList<LabeledCount> parseTrends(String content) throws JSONException {
        ArrayList<LabeledCount> trends = new ArrayList<>();
        JSONObject json_trends = new JSONObject(content);
        // A response without a data array throws JSONException; in load this skips every remaining
        // step, including the refresh.
        JSONArray array_trends = json_trends.getJSONArray("data");
        for (int i = 0; i < array_trends.length(); i++) {
            JSONObject json_trend = array_trends.getJSONObject(i);
            LabeledCount trend = new LabeledCount();
            // The label comes from q and the count from hot; a missing hot gives 0 through optInt.
            trend.label = json_trend.optString("q", "");
            trend.count = json_trend.optInt("hot");
            trends.add(trend);
        }
        return trends;
    }

    private String buildUrl() {
        return "http://cb.ksmobile.com/trend?mcc=" + getMccPrefix();
    }

    /**
     * The operator string is MCC followed by MNC, so its first three characters are the mobile
     * country code. With no operator, or without permission, the result is empty and the URL ends
     * in mcc= with no value.
     */
    private String getMccPrefix() {
        TelephonyManager tm = (TelephonyManager) App.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String networkOperator = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                return networkOperator.substring(0, 3);
            } else {
                return "";
            }
        } catch (SecurityException e) {
            return "";
        }
    }

    public void setListener(TrendListener listener) {
        this.listener = listener;
    }


    public interface TrendListener {
        public void onTrendsLoaded(ArrayList<LabeledCount> trends);

        public void onTrendsUpdated(ArrayList<LabeledCount> trends);
    }
}
