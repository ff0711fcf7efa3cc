/*
 * Base screen for the app's activities: every layout a subclass sets is wrapped in a shared frame
 * that holds a toolbar, a toolbar shadow and a content container. It tints the status bar on
 * KitKat and colours it directly on Lollipop and later. The Home item becomes a back press that
 * finishes the activity, and a screen view is logged under the subclass's getPageName on every
 * resume. A static count of started activities tells other code whether any of them is visible,
 * and delayed posts go through a SafeHandler that is emptied on destroy.
 */
package com.pridavo.light.activities;

import android.os.Build;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pridavo.light.R;
import com.pridavo.light.utils.Analytics;
import com.pridavo.util.Logger;
import com.pridavo.util.SafeHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity implements SafeHandler.MessageListener {
    private Toolbar toolbar;
    private FrameLayout contentContainer;

    /**
     * Runnables from postDelayed run on this handler. onMessage below leaves messages unhandled.
     */
    SafeHandler messageHandler = new SafeHandler(this);

    @Override
    public void setContentView(int layoutResID) {
        // Routes every subclass layout into the shared frame instead of replacing the whole window
        // content.
        inflateContent(layoutResID, false);
    }

    /**
     * Both branches first reset the window to activity_base. Only the non-replace branch looks up
     * the toolbar and makes it the action bar, so methods that use toolbar or getSupportActionBar
     * rely on that branch having run. The replace branch finds the container by a different id and
     * clears it before inflating.
     */
    public void inflateContent(int layoutResID, boolean replace) {
        super.setContentView(R.layout.activity_base);
        if (!replace) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            contentContainer = (FrameLayout) findViewById(R.id.activity_base_view_container);

            LayoutInflater.from(this).inflate(layoutResID, contentContainer);
            applyStatusBarStyle();
        } else {
            contentContainer = (FrameLayout) findViewById(R.id.content_container);
            contentContainer.removeAllViews();
            LayoutInflater.from(this).inflate(layoutResID, contentContainer);
            applyStatusBarStyle();
        }


    }

    private void applyStatusBarStyle() {
        applyKitKatTranslucency();
    }

    private void applyKitKatTranslucency() {
        // Applies only when the API level is exactly KitKat; all other levels are left untouched
        // here.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            SystemBarTintManager tintHelper = new SystemBarTintManager(this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setNavigationBarTintEnabled(true);
            tintHelper.setStatusBarTintColor(getResources().getColor(R.color.primary_dark));
        }
    }

    public void setStatusBarColor(int color) {
        // From Lollipop on, the translucent flag is cleared so the solid colour shows. On KitKat a
        // tint view is drawn behind the translucent bar instead. Below KitKat the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            SystemBarTintManager statusBarTint = new SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setNavigationBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(color);
        }
    }

    public void hideToolbars() {
        hideToolbarBar();
        hideToolbarShadow();
    }

    public void hideToolbarBar() {
        toolbar.setVisibility(View.GONE);
        // Zeroing the container's top margin lets the content move up into the space the hidden
        // toolbar leaves.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        layoutParams.topMargin = 0;
        contentContainer.setLayoutParams(layoutParams);
    }

    public void setToolbarBackground(int background) {
        toolbar.setBackgroundResource(background);
    }

    /**
     * Colours the toolbar and the status bar with the given colour resource.
     */
    public void setThemeColor(int colorRes) {
        int color = getResources().getColor(colorRes);
        toolbar.setBackgroundColor(color);
        setStatusBarColor(color);
    }

    public void resetThemeColor() {
        setThemeColor(R.color.primary);
    }

    public void hideToolbarShadow() {
        findViewById(R.id.activity_base_toolbar_shadow).setVisibility(View.GONE);
    }


    public void enableHomeAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setTitle(int id) {
        getSupportActionBar().setTitle(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, which here finishes the activity; the event is still passed
        // on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back always finishes the activity rather than first popping any
        // fragment back stack.
        finish();
    }

    @Override
    public void onMessage(Message msg) {

    }

    public void postDelayed(Runnable runnable, long delay) {
        messageHandler.postDelayed(runnable, delay);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreenView(getPageName());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The next activity's onStart runs before the previous one's onStop. The count therefore
        // stays above zero while switching screens and reaches zero only when no activity is
        // started.
        startedCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
    }

    public abstract String getPageName();

    @Override
    protected void onRestart() {
        Logger.debug("BaseActivity", getPageName() + "onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending callback keeps delayed runnables from running against a destroyed
        // activity.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Number of activities currently between onStart and onStop
    private static int startedCount = 0;

    public static boolean isForeground() {
        return startedCount > 0;
    }
}
