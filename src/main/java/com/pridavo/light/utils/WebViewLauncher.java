package com.pridavo.light.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pridavo.light.model.TopSite;

/**
 * Opens web pages in the browser.
 */
public class WebViewLauncher {

    public static void openTopSite(Context context, TopSite site) {
        openUrl(context, site.url);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an activity the browser needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
