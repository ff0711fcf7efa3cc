package com.pridavo.light.content;

import com.pridavo.cache.HttpCache;
import com.pridavo.util.AppInfo;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /** Loads url as the loaders do: method 1 posts the body, 0 sends a GET; copies last a minute. */
    private static String load(String url, int method) {
        HttpCache cache = new HttpCache();
        cache.setUrl(url).setBody("{}").setMethod(method);
        return cache.load(60000);
    }

    /** A missing copy is fetched and written, a fresh one read from the file, an expired one fetched again; a failed fetch leaves the file. */
    @Test
    public void loadUsesFileUntilExpired() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        server.start();
        String url = server.url("/news").toString();
        File file = new File(AppInfo.cacheDir, String.valueOf((url + "{}").hashCode()));

        assertEquals("one", load(url, 1));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST {}", request.getMethod() + " " + request.getBody().readUtf8());
        assertEquals("one", new String(Files.readAllBytes(file.toPath())));

        assertEquals("one", load(url, 0));
        assertEquals(1, server.getRequestCount());

        file.setLastModified(System.currentTimeMillis() - 61000);
        assertEquals("two", load(url, 0));
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals("two", new String(Files.readAllBytes(file.toPath())));

        server.shutdown();
        file.setLastModified(System.currentTimeMillis() - 61000);
        assertNull(load(url, 0));
        assertEquals("two", new String(Files.readAllBytes(file.toPath())));
    }

    /** Posts of other bodies to one URL keep their own copies. */
    @Test
    public void postsOfOtherBodiesAreCachedApart() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("for a"));
        server.enqueue(new MockResponse().setBody("for b"));
        server.start();
        String url = server.url("/search").toString();
        HttpCache a = new HttpCache();
        a.setUrl(url).setBody("a");
        assertEquals("for a", a.load(60000));
        HttpCache b = new HttpCache();
        b.setUrl(url).setBody("b");
        assertEquals("for b", b.load(60000));
        server.shutdown();
    }
}
