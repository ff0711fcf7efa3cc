/*
 * Shows a page-by-page list of news: it first displays the list passed in the arguments under
 * "news", then fetches later pages in the background as the user nears the end of the list.
 * loadMore advances the shared page counter and runs a NewsLoader off the main thread. The
 * loader's onNewsUpdated callback hands results to showNews, which appends them to the adapter on
 * the UI thread. Both paths call onLoadMoreFinished so the list can trigger the next load.
 */
package com.pridavo.light.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import com.pridavo.light.R
import com.pridavo.light.model.News
import com.pridavo.light.tools.loader.NewsLoader
import com.pridavo.light.utils.WebViewLauncher
import com.pridavo.light.view.adapter.NewsAdapter
import com.pridavo.widgets.AutoLoadListView
import org.jetbrains.anko.async
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.runOnUiThread

class MoreNewsFragment : BaseFragment() {

    private var adapter: NewsAdapter? = null
    /**
     * Last page number requested; loadMore increments it before use, so the first fetch asks for
     * page 3.
     */
    private var page = 2

    private var layoutAnimation: LayoutAnimationController? = null
    /**
     * Looked up on each access through view!!, so it may only be read while the fragment's view
     * exists.
     */
    private val listView: AutoLoadListView get() = view!!.findViewById(R.id.listView)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_more_news, container, false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val animation = AnimationUtils.loadAnimation(activity, R.anim.item_anim)
        layoutAnimation = LayoutAnimationController(animation, 0.5f)
        layoutAnimation!!.order = LayoutAnimationController.ORDER_NORMAL
        listView.setLayoutAnimation(layoutAnimation)
        adapter = NewsAdapter(activity)

        listView.adapter = adapter
        listView.onItemClick {
            parent, view, position, id ->
            val item = adapter!!.getItem(position)
            WebViewLauncher.openUrl(activity, (item as News).url)

        }
        listView.setOnLoadMoreListener(object : AutoLoadListView.OnLoadMoreListener {
            override fun onLoadMore() {
                loadMore()
                loadMore()
            }

        })
        showNews(arguments.getParcelableArrayList<News>("news"))
        loadMore()
    }

    fun loadMore() {
        // Copied into a local before the async block so the background fetch uses the number taken
        // at call time, even if another call increments the field meanwhile. Example:
        // onViewCreated's call fetches 3, and one load-more event then fetches 4 and 5.
        val page = ++this.page
        async {
            val loader = NewsLoader()
            loader.setListener(object : NewsLoader.NewsListener {
                override fun onNewsUpdated(news: java.util.ArrayList<News>?) {
                    showNews(news)
                }

                override fun onNewsLoaded(news: java.util.ArrayList<News>?) {
                }


            })
            loader.fetchNews(page, 2 * 60 * 1000L)
            // A failed or empty page shows nothing, so the load-more state is reset here too.
            (getActivity() ?: return@async).runOnUiThread { view?.findViewById<AutoLoadListView>(R.id.listView)?.onLoadMoreFinished() }
        }
    }

    fun showNews(news: ArrayList<News>?) {
        // A null or empty result returns here; loadMore resets the list's load-more state once
        // its fetch ends.
        if (news == null || news.size == 0) return
        (getActivity() ?: return).runOnUiThread {
            // The fetch may finish after the view is destroyed, and listView would then throw on
            // view!!.
            if (view == null) return@runOnUiThread
            adapter!!.addNews(news)
            listView.onLoadMoreFinished()
        }


    }

    override fun getScreenName(): String {
        return "MoreNewsFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
