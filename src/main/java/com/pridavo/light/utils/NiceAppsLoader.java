package com.pridavo.light.utils;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.pridavo.light.model.NiceApp;
import com.ralbenex.model.parse.NiceApps;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the nice apps from the backend. Blocks while it queries, so it runs off the main thread.
 */
public class NiceAppsLoader {

    /**
     * The NiceApps rows whose language ("la") is the given one.
     */
    public static List<NiceApp> queryNiceApps(String language) throws ParseException {
        List<NiceApp> apps = new ArrayList<>();
        for (NiceApps row : ParseQuery.getQuery(NiceApps.class).whereEqualTo("la", language).find()) {
            apps.add(new NiceApp(row));
        }
        return apps;
    }
}
