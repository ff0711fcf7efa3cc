/*
 * Hosts the main screen: a navigation drawer, a toolbar and a two-page ViewPager, with the Wi-Fi
 * list fragment first and the toolbox fragment second. onCreate wires these views and registers a
 * local receiver for the wifi toggle action, which onDestroy unregisters. It also starts
 * background work that puts the first native ad's cover image in a holder view, and three seconds
 * later creates and loads the interstitial. Page changes, back presses that change the page or
 * collapse the panel, and onRestart all go through showInterstitialAd, which does nothing until an
 * interstitial has been created and loaded. The toolbar's gift view is found once the toolbar has
 * laid it out, and it is animated two seconds after each resume.
 */
package com.pridavo.light.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ralbenex.ads.AdManager
import com.pridavo.light.R
import com.pridavo.light.ResourceIds
import com.pridavo.light.fragment.AboutFragment
import com.pridavo.light.fragment.AdListFragment
import com.pridavo.light.fragment.BaseFragment
import com.pridavo.light.fragment.FeedbackFragment
import com.pridavo.light.fragment.HotspotFragment
import com.pridavo.light.fragment.WifiListFragment as MainFragment
import com.pridavo.light.fragment.SavedWifiFragment
import com.pridavo.light.fragment.ToolboxFragment
import com.pridavo.light.tools.WifiHotspot
import com.pridavo.light.utils.ActivityUtils
import com.pridavo.light.utils.Analytics
import com.pridavo.light.utils.AppAuthenticator
import com.pridavo.light.utils.ThrottleGate
import com.pridavo.light.view.adapter.MainPagerAdapter
import com.pridavo.light.view.component.VolumeMasterDialog
import com.pridavo.util.AppUtils
import com.pridavo.util.Logger
import com.pridavo.util.ScreenUtils
import org.jetbrains.anko.ctx
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    override fun getPageName(): String {
        return "MainActivity"
    }

    private var pagerAdapter: MainPagerAdapter? = null

    private var optionsMenu: Menu? = null

    /**
     * Stays null until a toolbar layout pass finds a view with id menu_gift; onResume skips the
     * animation while it is null.
     */
    private var giftView: View? = null
    /**
     * Holds the dialog from the latest gift tap so onDestroy can dismiss it.
     */
    private var giftDialog: VolumeMasterDialog? = null
    /**
     * Null for about three seconds after onCreate, until setUpInterstitialAd runs;
     * loadInterstitialAd and showInterstitialAd do nothing while it is null.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Order matches the pager pages, and index 0 must be the Wi-Fi list fragment because
     * onBackPressed casts it to MainFragment.
     */
    private var fragments: Array<BaseFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_main, true)
        setSupportActionBar(findViewById(ResourceIds.ViewIds.mainToolbar))
        // The gift view only exists after the options menu is inflated into the toolbar, so a
        // layout listener is registered now and catches it later.
        watchToolbarLayout()
        val navToggle = ActionBarDrawerToggle(this, findViewById(ResourceIds.ViewIds.drawerLayout), findViewById(ResourceIds.ViewIds.mainToolbar), 0, 0)
        findViewById<DrawerLayout>(ResourceIds.ViewIds.drawerLayout).setDrawerListener(navToggle)
        // syncState after registering the listener makes the toggle icon match the drawer's
        // current open state.
        navToggle.syncState()
        findViewById<NavigationView>(ResourceIds.ViewIds.navView).setNavigationItemSelectedListener(this)
        // Clearing the tint list lets the drawer icons draw in their own colours.
        findViewById<NavigationView>(ResourceIds.ViewIds.navView).itemIconTintList = null
        ActivityUtils.promptEnableGps(this@MainActivity)
        // Runs off the main thread, and its result is not used here.
        doAsync {
            AppAuthenticator.verifyAuthorization()
        }
        fragments = arrayOf(MainFragment(), ToolboxFragment())
        pagerAdapter = MainPagerAdapter(supportFragmentManager, this, fragments!!)
        findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).adapter = pagerAdapter
        findViewById<SmartTabLayout>(ResourceIds.ViewIds.tabLayout).setViewPager(findViewById(ResourceIds.ViewIds.viewPager))
        val filter = IntentFilter()
        filter.addAction("com.pridavo.light.action.wifi_toggle")
        // onReceive reacts only to this action; onDestroy unregisters the receiver.
        AppUtils.registerLocalReceiver(wifiToggleReceiver, filter)
        val hotspot = WifiHotspot(this)
        // When the hotspot reports state 3, the hotspot screen opens on top right away.
        if (hotspot.hotspotState == 3) {
            startActivity(CommonFragmentActivity.newIntent(this, R.string.hotspot, HotspotFragment::class.java, null))
        }
        findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(page: Int) {
                // Only selecting page 1 tries an interstitial; swiping back to page 0 does not.
                if (page != 0) {
                    showInterstitialAd()
                }
            }
        })

        //facebook ads
        doAsync {
            try {
                val ads = AdManager.getNativeAds()
                // A null list counts as size 0, so the block below runs only when at least one ad
                // exists, and only the first ad is shown.
                val size: Int = ads?.size ?: 0
                if (size > 0) {
                    val ad = ads!![0]
                    runOnUiThread {
                        val width = ScreenUtils.getScreenWidth(this@MainActivity)
                        // Example: a 1080 px wide screen gives 1080 - 135 = 945 px wide and 945 *
                        // 2 / 3 = 630 px tall.
                        val adWidth = width - width / 8
                        val cacheView: ImageView = findViewById(ResourceIds.ViewIds.cacheImageHolder)
                        // set width and height by adWidth and a 2:3 height ratio
                        val layoutParams: ViewGroup.LayoutParams = cacheView.layoutParams
                        layoutParams.width = adWidth
                        layoutParams.height = (adWidth * 2f / 3f).toInt()
                        cacheView.layoutParams = layoutParams
                        // Loading with the application context means the request is not tied to
                        // this activity's lifecycle.
                        Glide.with(application)
                                .load(ad.getAdCoverImage().getUrl())
                                .into(cacheView)
                    }
                }
            } catch (e: Exception) {
                // A failure while fetching or showing the native ad is only logged and does not
                // affect the rest of onCreate.
                Logger.printStackTrace(e)
            }
        }
        //admob ads
        doAsync {
            // The sleep runs on a background thread; the interstitial is then created on the main
            // thread.
            Thread.sleep(3000)
            runOnUiThread {
                try {
                    setUpInterstitialAd()
                } catch (e: Exception) {
                    Logger.printStackTrace(e)
                }
            }
        }
        // This runs on the main thread while the background read above may already have run, so
        // that read can see the list from before this refresh.
        AdManager.refreshNativeAds()
    }

    fun setUpInterstitialAd() {
        interstitialAd = InterstitialAd(this)
        interstitialAd?.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        interstitialAd?.setAdListener(object : AdListener() {
            // Reloading on close keeps an ad ready for the next showInterstitialAd call.
            override fun onAdClosed() {
                loadInterstitialAd()
            }
        })
        loadInterstitialAd()
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build()
        // Does nothing while interstitialAd is null.
        interstitialAd?.loadAd(adRequest)
    }

    fun showInterstitialAd() {
        // The field is copied to a local so the null check and isLoaded apply to one object;
        // ThrottleGate is asked only when an ad is loaded, and the ad shows only if it returns
        // true.
        val ad = interstitialAd
        if (ad != null && ad.isLoaded && ThrottleGate.tryAcquire()) {
            ad.show()
        }
    }


    fun watchToolbarLayout() {
        findViewById<Toolbar>(ResourceIds.ViewIds.mainToolbar).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The lookup repeats on every layout until it finds the view, then stops.
                if (giftView == null) {
                    giftView = findViewById<Toolbar>(ResourceIds.ViewIds.mainToolbar).findViewById(R.id.menu_gift)
                }
            }
        })
    }


    override fun onBackPressed() {
        try {
            // Back is handled in this order: close an open drawer, leave the toolbox page,
            // collapse the list panel, and otherwise fall through to the default behaviour.
            if (findViewById<DrawerLayout>(ResourceIds.ViewIds.drawerLayout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(ResourceIds.ViewIds.drawerLayout).closeDrawer(GravityCompat.START)
                return
            }
            if (findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).currentItem == 1) {
                try {
                    // On the toolbox page, back returns to page 0 instead of leaving, and an
                    // interstitial is tried.
                    findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).setCurrentItem(0)
                    showInterstitialAd()
                } catch (e: Exception) {
                    Logger.printStackTrace(e)
                }
                return
            }
            if (fragments?.size != 0) {
                // If the list fragment's panel is expanded, back only collapses it.
                val mainFragment = fragments!![0] as MainFragment
                if (mainFragment.isPanelExpanded()) {
                    mainFragment.collapsePanel()
                    showInterstitialAd()
                    return
                }
            }
        } catch (e: Exception) {
        }
        // Reached when no case above used the press, including after any exception, which is
        // swallowed silently.
        super.onBackPressed()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_gift -> {
                // Each tap builds a new dialog, and only the latest one is kept for onDestroy.
                giftDialog = VolumeMasterDialog(this)
                giftDialog?.show()
                Analytics.logEvent("VolumeMasterDialog")
            }
        }
        // Returns the superclass result, so the gift item is not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    fun onWifiToggled(delay: Long) {

    }

    override fun onResume() {
        super.onResume()
        doAsync {
            // The delay runs off the main thread, and giftView is read after it on the main
            // thread, so a view found during the wait is still animated.
            Thread.sleep(2000)
            runOnUiThread {
                val view = giftView
                if (view != null) {
                    val animation = AnimationUtils.loadAnimation(ctx, R.anim.sun_route)
                    view.startAnimation(animation)
                }
            }
        }

    }


    override fun onRestart() {
        // Runs when the activity returns after being stopped, for example from a screen opened
        // through the drawer, and an interstitial is tried then.
        super.onRestart()
        // The interstitial is shown on the main thread, as the ad library requires.
        runOnUiThread {
            showInterstitialAd()
        }

    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.more_app -> {
                startActivity(CommonFragmentActivity.newIntent(this@MainActivity, R.string.nice_apps, AdListFragment::class.java, null))
                Analytics.logEvent("menu_more_app")
            }
            R.id.nav_saved_wifi -> startActivity(CommonFragmentActivity.newIntent(this@MainActivity, R.string.saved_wifi, SavedWifiFragment::class.java, null))
            R.id.nav_settings -> startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
            R.id.nav_feedback -> startActivity(CommonFragmentActivity.newIntent(this@MainActivity, R.string.menu_feed_back, FeedbackFragment::class.java, null))
            R.id.nav_favorite -> {
                startActivity(AppUtils.getRateAppIntent())
                Analytics.logEvent("menu_rate_click")
            }
            R.id.nav_about -> startActivity(CommonFragmentActivity.newIntent(this@MainActivity, R.string.menu_about, AboutFragment::class.java, null))
        }
        // The drawer closes for every item, including ids not listed above, and returning true
        // marks the item as selected.
        findViewById<DrawerLayout>(ResourceIds.ViewIds.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        if (giftDialog != null) {
            // Only the latest gift dialog is dismissed, because earlier ones are no longer
            // referenced.
            giftDialog!!.dismiss()
        }
        AppUtils.unregisterLocalReceiver(wifiToggleReceiver)
    }

    private val wifiToggleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent is ignored.
            if (intent == null) return
            val action = intent.action
            if (TextUtils.equals("com.pridavo.light.action.wifi_toggle", action)) {
                // Passes a 2000 ms delay to onWifiToggled.
                onWifiToggled(2000L)
                return
            }
        }
    }
}
