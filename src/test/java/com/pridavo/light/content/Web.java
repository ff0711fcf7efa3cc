/*
 * Stands in for the remote hosts the loaders call. The constructor builds eight trend entries (t0
 * to t7) and a news template, then installs a dispatcher. The dispatcher records each requested
 * URL and answers it by host prefix. Because the server is used as the HTTP proxy,
 * request.getPath() holds the full absolute URL, which is why those prefixes include the host.
 * Tests can swap trends or news at any time, set news to null to force 404s, read the recorded
 * urls, and must call close so later tests aren't proxied.
 */
package com.pridavo.light.content;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Serves the loaders' hosts from this machine: a MockWebServer set as the JVM's HTTP proxy, so the
 * code keeps its URLs (loopback stays direct). The news page number is put into each title.
 */
class Web {
    static final String BING = "{\"images\":[{\"urlbase\":\"/az/lake\",\"copyright\":\"Lake view (© X)\"}]}";
    final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because server threads append while a test's thread streams over the list.
     */
    final List<String> urls = new CopyOnWriteArrayList<>();
    /**
     * volatile, since tests write these while server threads read them.
     */
    volatile String trends, news;

    Web() throws Exception {
        StringBuilder t = new StringBuilder("{\"data\":[");
        // Entry i is {"q":"ti","hot":i}, with a comma before every entry but the first.
        for (int i = 0; i < 8; i++) t.append(i > 0 ? "," : "").append("{\"q\":\"t").append(i).append("\",\"hot\":").append(i).append('}');
        trends = t + "]}";
        // Both %s take the page number, in the title N<page> and at the end of the encoded link.
        // The %% keeps %3A and the like intact through String.format.
        news = "{\"data\":[{\"id\":1,\"title\":\"N%s\",\"auth\":\"S\",\"rtimes\":3,\"image\":\"http://img.test/c.jpg\","
                + "\"url\":\"http://r.test/?a=1&link=http%%3A%%2F%%2Fnews.test%%2F%s\"}]}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String url = request.getPath();
                urls.add(url);
                // Unknown URLs, and news while it is null, fall through to null and get a 404.
                String body = url.startsWith("http://www.bing.com/HPImageArchive") ? BING
                        : url.startsWith("http://cb.ksmobile.com/trend") ? trends
                        : url.startsWith("http://news.apusapps.com/api/left") && news != null
                        ? String.format(news, page(url), page(url)) : null;
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    static String page(String url) {
        // For ...&page=3&x=1 this returns "3". A URL without page= comes back whole.
        return url.replaceAll(".*[?&]page=(\\d+).*", "$1");
    }

    void close() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper 100 ms and sleeps 100 ms of real time, so background threads
        // can progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Checks once more after the last round, so a condition met on the final wait still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
