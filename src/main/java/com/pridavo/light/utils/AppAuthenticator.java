package com.pridavo.light.utils;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.pridavo.app.App;
import com.pridavo.util.Logger;
import com.ralbenex.model.parse.AppAuth;

/**
 * Asks the backend's AppAuth class whether this package is authorized and keeps the answer.
 */
public class AppAuthenticator {

    /**
     * The backend's last answer; null until it has answered.
     */
    static volatile Boolean authorized;

    /**
     * Blocks on the backend, so it must not run on the main thread.
     */
    public static void verifyAuthorization() {
        ParseQuery<AppAuth> query = ParseQuery.getQuery(AppAuth.class);
        query.whereEqualTo("package_name", App.getApplication().getPackageName());
        try {
            authorized = query.getFirst().getBoolean("authorized");
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                // No row for this package.
                authorized = false;
            } else {
                Logger.printStackTrace(e);
            }
        }
    }
}
