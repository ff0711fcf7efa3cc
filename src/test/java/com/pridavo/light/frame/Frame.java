package com.pridavo.light.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pridavo.light.R;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.cloud.Cloud;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the frame tests: the main screen, its drawer, waiting, and the backend. */
final class Frame {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity an intent names. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment fragment(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    /** Taps a drawer item of the main screen and returns the intent it starts. */
    static Intent drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(itemId, 0);
        return nextActivity();
    }

    /** Idles the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A REST call to the app's backend; it leaves a lazily created app uncreated. */
    static JSONObject backend(String method, String path, JSONObject body) throws Exception {
        return Cloud.http(method, "http://127.0.0.1:1337/parse/" + path, body == null ? null : body.toString());
    }
}
