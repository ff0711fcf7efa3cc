/*
 * Adds network loading to FileCache with a read-through policy. load checks the cached file first:
 * when it is missing or older than the limit, fetch builds a GET or POST request with OkHttp, runs
 * it synchronously and stores a non-empty reply. Otherwise the stored text is returned without any
 * network call. Because the call blocks, load and fetch must run off the main thread.
 */
package com.pridavo.cache;

import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.pridavo.util.Logger;

import java.util.concurrent.TimeUnit;

public class HttpCache extends FileCache {

    private MediaType mediaType = MediaTypes.DEFAULT;

    private void buildRequest() {
        Logger.debug("PureRequest", "--> request url:" + url + "\n" +
                "request body:" + body);
        // POST sends the body with the chosen media type; any other method value drops the body
        // and sends a GET.
        if (method == 1) {
            RequestBody requestBody = RequestBody.create(mediaType, body);
            request = new Request.Builder().url(url).post(requestBody).build();
        } else {
            request = new Request.Builder().url(url).build();
        }
    }

    public HttpCache setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * If a fetch fails or returns an empty string, that result is returned and the old file is
     * kept, so a stale copy is not used as a fallback.
     */
    public String load(long exp) {
        String body = null;
        if (!exists()) {
            body = fetch();
            if (!TextUtils.isEmpty(body)) {
                write(body);
            }
        } else {
            if (isExpired(exp)) {
                body = fetch();
                if (!TextUtils.isEmpty(body)) {
                    write(body);
                }
            } else {
                body = read();
            }
        }
        return body;
    }

    public String fetch()  {
        try {
            buildRequest();
            // A new client is built for each call, with a fixed 2 s connect timeout.
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(2, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
            // The reply text is returned whatever the HTTP status, so an error page can be cached.
            return okHttpClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }
}
