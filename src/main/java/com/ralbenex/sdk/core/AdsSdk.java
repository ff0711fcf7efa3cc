package com.ralbenex.sdk.core;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseObject;
import com.pridavo.light.R;
import com.ralbenex.model.parse.AdControl;
import com.ralbenex.model.parse.AppAuth;
import com.ralbenex.model.parse.AppUpdate;
import com.ralbenex.model.parse.Feedback;
import com.ralbenex.model.parse.NiceApps;
import com.ralbenex.model.parse.NiceAppsPackage;
import com.ralbenex.model.parse.TopSites;
import com.ralbenex.model.parse.WifiNetwork;

/**
 * Connects the app to its Parse backend: registers the Parse classes and initializes Parse with the
 * application id, client key and server URL of res/values/backend.xml. Parse can be initialized
 * once per process, so later calls do nothing.
 */
public class AdsSdk {

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ParseObject.registerSubclass(AdControl.class);
        ParseObject.registerSubclass(AppAuth.class);
        ParseObject.registerSubclass(AppUpdate.class);
        ParseObject.registerSubclass(Feedback.class);
        ParseObject.registerSubclass(NiceApps.class);
        ParseObject.registerSubclass(NiceAppsPackage.class);
        ParseObject.registerSubclass(TopSites.class);
        ParseObject.registerSubclass(WifiNetwork.class);
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_application_id))
                .clientKey(context.getString(R.string.parse_client_key))
                .server(context.getString(R.string.parse_server_url))
                .build());
    }
}
