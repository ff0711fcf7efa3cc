/*
 * Builds a discover screen with a daily picture, a grid of trending searches, a news list and
 * recommended apps, each filled by a background loader whose callbacks switch to the UI thread
 * before touching views. onViewCreated sets up the adapters, click handlers, layout animation and
 * scroll effect before it starts any load, so the lateinit fields exist before a callback reads
 * them. The full trend list is kept and shown six at a time, with trendPage tracking the next page
 * for both fresh loads and refresh clicks. A local receiver registered in onViewCreated and
 * unregistered in onDestroyView reloads the apps when an ad load succeeds.
 */
package com.pridavo.light.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pridavo.light.R
import com.pridavo.light.ResourceIds
import com.pridavo.light.activities.CommonFragmentActivity
import com.pridavo.light.activities.MainActivity
import com.pridavo.light.activities.SettingsActivity
import com.pridavo.light.model.AddressPair
import com.pridavo.light.model.News
import com.pridavo.light.model.NiceApp
import com.pridavo.light.model.TopSite
import com.pridavo.light.model.LabeledCount as Trend
import com.pridavo.light.tools.loader.BingImageLoader
import com.pridavo.light.tools.loader.NewsLoader
import com.pridavo.light.tools.loader.TrendLoader
import com.pridavo.light.utils.NiceAppsLoader
import com.pridavo.light.utils.WebViewLauncher
import com.pridavo.light.view.adapter.NewsAdapter
import com.pridavo.light.view.adapter.TrendingSearchAdapter
import com.pridavo.light.view.widget.AdGridView
import com.pridavo.util.AppUtils
import com.pridavo.util.Logger
import com.pridavo.widgets.NoScrollGridView
import com.pridavo.widgets.NoScrollListView
import com.pridavo.widgets.RatioImageView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.runOnUiThread
import java.util.Locale

class DiscoverFragment : BaseFragment() {

    private lateinit var trendAdapter: TrendingSearchAdapter
    private lateinit var newsAdapter: NewsAdapter
    private lateinit var listAnimation: LayoutAnimationController
    private var dailyPicture: AddressPair? = null
    /**
     * Index of the next six-item trend page; each trend load resets it to 0, and it wraps to 0
     * after the last page.
     */
    private var trendPage: Int = 0
    /**
     * Read in setupToolbar; the scroll listener reuses its red, green and blue parts with an alpha
     * driven by scrolling.
     */
    private var redColor: Int = 0
    private var cache: HashMap<Any, Any>? = null
    /**
     * Holds at most two apps and is cleared and refilled on each successful query.
     */
    private var niceApps: ArrayList<NiceApp> = ArrayList()
    /**
     * The list last given to newsAdapter; the more-news screen receives this same list.
     */
    private var news : ArrayList<News> = ArrayList()
    /**
     * Full list from the latest trend load; a null load result makes showTrendPage return without
     * changing the grid.
     */
    private var trends : ArrayList<Trend>? = ArrayList()


    /**
     * Listens for a single action and triggers a new nice-app query on the background thread each
     * time it arrives.
     */
    private val adReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (TextUtils.equals(action, "com.pridavo.light.action.app_native_ad_load_success")) {
                loadNiceApps()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_discover, container, false)
    }

    /**
     * setupToolbar runs first because it calls view!!, which is only set once onCreateView has
     * returned, and it sets redColor before any scroll can read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        trendAdapter = TrendingSearchAdapter(activity)
        view.findViewById<NoScrollGridView>(ResourceIds.id.trendingGridView).adapter = trendAdapter
        newsAdapter = NewsAdapter(activity)
        view.findViewById<NoScrollListView>(ResourceIds.id.newsListView).adapter = newsAdapter

        view.findViewById<NoScrollGridView>(ResourceIds.id.trendingGridView).onItemClick {
            parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val trend = trendAdapter.getItem(position) as Trend
            val topSite = TopSite()
            topSite.name = trend.label
            // Uri.encode escapes spaces and symbols in the label so it stays a single query value.
            topSite.url = "https://www.google.com/search?q=" + Uri.encode(trend.label)
            WebViewLauncher.openTopSite(activity, topSite)
        }

        view.findViewById<NoScrollListView>(ResourceIds.id.newsListView).onItemClick {
            parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val news = newsAdapter.getItem(position) as News
            val topSite = TopSite()
            topSite.name = news.title
            topSite.url = news.url
            WebViewLauncher.openTopSite(activity, topSite)
        }

        // The clicked row's id, not its position, selects the entry in niceApps.
        view.findViewById<AdGridView>(ResourceIds.id.niceAppGridView).onItemClick { parent, view, position, id ->
            startActivity(AppUtils.getRateAppIntent(niceApps.get(id.toInt()).packageId))
        }

        view.findViewById<LinearLayout>(ResourceIds.id.moreApps).onClick {
            startActivity(CommonFragmentActivity.newIntent(activity, R.string.nice_apps, AdListFragment::class.java, null))
        }

        view.findViewById<LinearLayout>(ResourceIds.id.moreNews).onClick {
            startActivity(CommonFragmentActivity.newIntent(activity, R.string.breaking_news, MoreNewsFragment::class.java, Bundle().apply {
                // The current news list is passed as a parcelable array under the key "news".
                this.putParcelableArrayList("news", this@DiscoverFragment.news)
            }))
        }

        view.findViewById<Button>(ResourceIds.id.settings).onClick {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        val anim = AnimationUtils.loadAnimation(activity, R.anim.item_anim)
        // A delay of 0.5 starts each child half of the item animation's duration after the
        // previous one.
        listAnimation = LayoutAnimationController(
                anim, 0.5f)
        listAnimation.order = LayoutAnimationController.ORDER_NORMAL
        view.findViewById<NoScrollGridView>(ResourceIds.id.trendingGridView).layoutAnimation = listAnimation
        view.findViewById<LinearLayout>(ResourceIds.id.refreshTrend).onClick {
            view.findViewById<ImageView>(ResourceIds.id.trendRefreshIcon).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.trend_refresh))
            showTrendPage()
        }
        view.findViewById<FrameLayout>(ResourceIds.id.dailyWrapper).onClick {
            val site = TopSite()
            site.name = getString(R.string.daily_picture)
            site.url = "https://www.bing.com/gallery/"
            WebViewLauncher.openTopSite(activity, site)
        }
        // Fade the toolbar in and move the daily picture at half speed while scrolling
        view.findViewById<ScrollView>(ResourceIds.id.scrollView).viewTreeObserver.addOnScrollChangedListener {
            val scrollY = view.findViewById<ScrollView>(ResourceIds.id.scrollView).scrollY
            // The alpha grows by 1 per 300 px of scroll; at scrollY 150 it is 0.5 and the toolbar
            // gets alpha 127. Past 450 px the block is skipped, so the toolbar keeps its last,
            // fully opaque colour.
            val alpha = scrollY / 300f
            if (alpha <= 1.5) {
                var a = if (alpha > 1) 1f else alpha
                // The shadow shows only once the toolbar is fully opaque, from 300 px of scroll
                // onward.
                if (a == 1f) {
                    view.findViewById<View>(ResourceIds.id.toolbarShadow).visibility = View.VISIBLE
                } else
                    view.findViewById<View>(ResourceIds.id.toolbarShadow).visibility = View.GONE
                view.findViewById<Toolbar>(ResourceIds.id.toolbar).setBackgroundColor(Color.argb((a * 255).toInt(), Color.red(redColor), Color.green(redColor), Color.blue(redColor)))
            }
            val lp = view.findViewById<FrameLayout>(ResourceIds.id.dailyWrapper).layoutParams as LinearLayout.LayoutParams
            // The margin tracks minus half the scroll while the picture would not yet be fully
            // covered; with height 600 and scrollY 200, -100 - 200 = -300 is above -600, so the
            // margin becomes -100.
            if (lp.bottomMargin - scrollY > -view.findViewById<FrameLayout>(ResourceIds.id.dailyWrapper).height) {
                lp.bottomMargin = -scrollY / 2
                view.findViewById<FrameLayout>(ResourceIds.id.dailyWrapper).layoutParams = lp
            }
        }
        // The three loads run in parallel and each paints its own section whenever its callback
        // arrives.
        loadDailyPictures()
        loadTrends()
        loadNews()
        val filter = IntentFilter()
        filter.addAction("com.pridavo.light.action.app_native_ad_load_success")
        // Unregistered in onDestroyView, so each view creation registers the receiver once.
        AppUtils.registerLocalReceiver(adReceiver, filter)
        // Opens a news item handed in through the launching intent, if there is one.
        openSharedNews()
    }


    fun setupToolbar() {
        redColor = activity.resources.getColor(R.color.red_light)
        activity.setStatusBarColor(activity.resources.getColor(R.color.dark_status_color))
        // Must run after the view exists; the toolbar from this layout becomes the activity's
        // action bar.
        activity.setSupportActionBar(view!!.findViewById<Toolbar>(ResourceIds.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setTitle(R.string.active_discover)
    }

    fun loadDailyPictures() {
        // The loader runs off the main thread; both the loaded and the updated callbacks go to
        // showDailyPicture, so the picture may be chosen again when newer data arrives.
        doAsync {
            val loader = BingImageLoader()
            loader.setListener(object : BingImageLoader.ImageListener {
                override fun onImagesLoaded(addrs: ArrayList<AddressPair>?) {
                    showDailyPicture(addrs)
                }

                override fun onImagesUpdated(addrs: ArrayList<AddressPair>?) {
                    showDailyPicture(addrs)
                }
            })
            loader.load()
        }
    }


    fun loadTrends() {
        doAsync {
            val loader = TrendLoader()
            loader.setListener(object : TrendLoader.TrendListener {
                override fun onTrendsLoaded(trends: ArrayList<Trend>?) {
                    // Fresh data always starts from the first page.
                    trendPage = 0
                    showTrends(trends)
                }

                override fun onTrendsUpdated(trends: ArrayList<Trend>?) {
                    trendPage = 0
                    showTrends(trends)
                }
            })
            loader.load()
        }
    }

    fun loadNews() {
        doAsync {
            val newsLoader = NewsLoader()
            newsLoader.setListener(object : NewsLoader.NewsListener {
                override fun onNewsLoaded(news: ArrayList<News>?) {
                    showNews(news)
                }

                override fun onNewsUpdated(news: ArrayList<News>?) {
                    showNews(news)
                }
            })
            newsLoader.loadNews(0)
        }
    }

    fun loadNiceApps() {
        doAsync {
            try {
                // Queries by the device language first and falls back to English when that gives
                // nothing; if both are empty the list stays as it was.
                var apps = NiceAppsLoader.queryNiceApps(Locale.getDefault().language)
                if (apps.size == 0)
                    apps = NiceAppsLoader.queryNiceApps("en")
                if (apps.size == 0)
                    return@doAsync
                (getActivity() ?: return@doAsync).runOnUiThread {
                    niceApps.clear()
                    // Only the first two apps are kept, or the one there is.
                    niceApps.addAll(apps.take(2))
                    (getActivity() ?: return@runOnUiThread).runOnUiThread {

                    }
                }
            } catch (e: Exception) {
                // Any failure in querying or posting is only logged, which leaves the shown apps
                // unchanged.
                Logger.printStackTrace(e)
            }
        }
    }


    fun showDailyPicture(addrs: ArrayList<AddressPair>?) {
        // A null or empty result leaves the current picture and title as they were.
        if (addrs == null || addrs.size == 0)
            return
        // A screen left before the load ends is not touched.
        (getActivity() ?: return).runOnUiThread {
            try {

                // Picks a random index in 0 until size; with 3 entries a random value of 0.99
                // gives 2.97, which truncates to index 2.
                val index = (Math.random() * addrs.size).toInt()
                Logger.debug("sss", "index:" + index)
                val pair = addrs[index]
                // The placeholder drawable shows until the image arrives, and view?. covers a view
                // torn down before this runs.
                Glide.with(activity).load(pair.primary).placeholder(R.drawable.bg_discover_cover).centerCrop().into(view?.findViewById<RatioImageView>(ResourceIds.id.dailyPicture))
                view?.findViewById<TextView>(ResourceIds.id.dailyPictureTitle)?.text = pair.secondary
                // Saved only after the image and title were set, so a thrown exception leaves the
                // previous pair in place.
                dailyPicture = pair
            } catch (e: Exception) {
                Logger.printStackTrace(e)
            }
        }
    }

    fun showTrends(list: ArrayList<Trend>?) {
        (getActivity() ?: return).runOnUiThread {
            // The view may already be destroyed when the post runs, and showTrendPage uses view!!.
            if (view == null) return@runOnUiThread
            trends = list
            showTrendPage()

        }
    }

    // Shows the next page of six trends, wrapping around after the last page
    fun showTrendPage() {
        val trends = this.trends ?: return
        // With fewer than six trends the grid is not shown or changed at all.
        if (trends.size < 6)
            return
        // With 14 trends, the pages cover 0 to 6 and 6 to 12, then 12 to 18 is capped to 14 and
        // shows two items, and because end equals the size, trendPage returns to 0.
        val start = 6 * trendPage
        var end = start + 6
        if (end > trends.size) end = trends.size
        view!!.findViewById<NoScrollGridView>(ResourceIds.id.trendingGridView).visibility = View.VISIBLE
        // The layout animation is assigned again only when the grid already holds items, so that
        // replacing a page can run the entrance animation.
        if (trendAdapter.count != 0)
            view!!.findViewById<NoScrollGridView>(ResourceIds.id.trendingGridView).layoutAnimation = listAnimation
        // subList is a view over trends, so the adapter shares the list's storage instead of a
        // copy.
        trendAdapter.setTrendingList(trends.subList(start, end))
        if (end == trends.size)
            trendPage = 0
        else
            trendPage+=1

    }

    fun showNews(list: ArrayList<News>?) {
        // An empty or null result keeps the sections and the earlier list as they are.
        if (list == null || list.size == 0)
            return
        (getActivity() ?: return).runOnUiThread {
            if (view == null) return@runOnUiThread
            view!!.findViewById<LinearLayout>(ResourceIds.id.moreNews).visibility = View.VISIBLE
            view!!.findViewById<NoScrollListView>(ResourceIds.id.newsListView).visibility = View.VISIBLE
            // Checks the old list before replacing it, so the animation is reassigned only when
            // news is being replaced, not on the first fill.
            if (news.size > 0) {
                view!!.findViewById<NoScrollListView>(ResourceIds.id.newsListView).layoutAnimation = listAnimation
            }
            news = list
            newsAdapter.setNews(news)
        }
    }

    fun openSharedNews() {
        // Does nothing unless the activity's intent carries a News parcelable under "news".
        val intent = activity.intent ?: return
        val item = intent.getParcelableExtra<News>("news") ?: return
        val site = TopSite()
        site.name = item.title
        site.url = item.url
        WebViewLauncher.openTopSite(activity, site)
    }

    /**
     * Also opens shared news when the host passes a new intent to this fragment.
     */
    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        openSharedNews()
    }

    override fun isBackConsumed(): Boolean {
        // Starts the main screen on back, then returns whatever the base class decides.
        startActivity(Intent(activity, MainActivity::class.java))
        return super.isBackConsumed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so broadcasts stop reaching a fragment
        // without a view.
        AppUtils.unregisterLocalReceiver(adReceiver)
        clearCache()
    }

    override fun getScreenName(): String = "DiscoverFragment"

    fun clearCache() {
        // A null cache is skipped; otherwise its entries are removed, but the map itself is kept.
        if(cache == null)
            return
        this.cache!!.clear()
    }


}
