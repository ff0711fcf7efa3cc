/*
 * Hosts a single BaseFragment chosen by class name in the launching intent. The two newIntent
 * builders pack the class, its argument Bundle, and either a title resource or a title string with
 * a hide-toolbar flag into extras. onCreate reads these back to set up the toolbar and create the
 * fragment, and later intents and the back key are passed on to that fragment. The fragment field
 * is the shared state; it is set on both fresh start and recreation.
 */
package com.pridavo.light.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pridavo.light.R;
import com.pridavo.light.fragment.BaseFragment;

/**
 * Shows one BaseFragment, named in the intent, under the toolbar of activity_base with the title
 * given in the intent; a screen opened with hideToolbar shows no toolbar.
 */
public class CommonFragmentActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT = "common.fragment";
    private static final String EXTRA_ARGS = "common.args";
    private static final String EXTRA_TITLE = "common.title";
    private static final String EXTRA_TITLE_RES = "common.title_res";
    private static final String EXTRA_HIDE_TOOLBAR = "common.hide_toolbar";

    private BaseFragment fragment;

    /**
     * No hide flag is stored, so onCreate's getBooleanExtra falls back to false and the toolbar
     * shows with the title resource.
     */
    public static Intent newIntent(Context context, int titleRes, Class<? extends BaseFragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_TITLE_RES, titleRes);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(EXTRA_ARGS, args);
        return intent;
    }

    public static Intent newIntent(Context context, String title, Class<? extends BaseFragment> fragmentClass, Bundle args, boolean hideToolbar) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(EXTRA_ARGS, args);
        intent.putExtra(EXTRA_HIDE_TOOLBAR, hideToolbar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_HIDE_TOOLBAR, false)) {
            hideToolbars();
        } else {
            // 0 is taken to mean no resource id. An intent from the String builder carries no
            // EXTRA_TITLE_RES, so it gets the default 0 and falls through to the String title.
            int titleRes = intent.getIntExtra(EXTRA_TITLE_RES, 0);
            if (titleRes != 0) {
                setTitle(titleRes);
            } else {
                setTitle(intent.getCharSequenceExtra(EXTRA_TITLE));
            }
            enableHomeAsUp();
        }
        if (savedInstanceState == null) {
            // Only on a fresh start is the fragment built from the stored class name and arguments
            // and placed into fragment_container.
            fragment = (BaseFragment) Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT),
                    intent.getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            // The fragment manager has restored the fragment itself.
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fragments read the new extras through getIntent().
        setIntent(intent);
        if (fragment != null) {
            fragment.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the back key; when isBackConsumed returns true,
        // the activity stays open.
        if (fragment != null && fragment.isBackConsumed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "CommonFragmentActivity";
    }
}
