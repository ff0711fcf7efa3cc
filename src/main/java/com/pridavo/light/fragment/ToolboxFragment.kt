/*
 * Shows a grid of tools and opens the screen that matches the tapped tool. The adapter is built in
 * onViewCreated and kept in a field so that the click handler can turn a grid position back into
 * its item. Each item is a string resource id, which is compared against hotspot and smart_wifi.
 */
package com.pridavo.light.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.pridavo.light.R
import com.pridavo.light.activities.CommonFragmentActivity
import com.pridavo.light.activities.SmartWifiActivity
import com.pridavo.light.view.adapter.ToolBoxAdapter
import org.jetbrains.anko.onItemClick

class ToolboxFragment : BaseFragment() {
    private var topSitesAdapter: ToolBoxAdapter? = null
    /**
     * Each use of this property runs findViewById again on the given view, and the result is not
     * cached.
     */
    private val View.topSitesGridView: GridView get() = findViewById(R.id.topSitesGridView)
    override fun getScreenName() = ""

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.frag_toolbox, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topSitesAdapter = ToolBoxAdapter(activity)
        view!!.topSitesGridView.adapter = topSitesAdapter
        view.topSitesGridView.onItemClick { _, _, position, _ ->
            // Adapter items are the title string resources of the tools
            when (topSitesAdapter!!.getItem(position) as Int) {
                // Hotspot opens inside the shared CommonFragmentActivity host under the hotspot
                // title, while smart wifi launches its own activity. Any other id matches neither
                // branch and does nothing.
                R.string.hotspot -> startActivity(CommonFragmentActivity.newIntent(activity, R.string.hotspot, HotspotFragment::class.java, null))
                R.string.smart_wifi -> startActivity(Intent(activity, SmartWifiActivity::class.java))
            }
        }
    }
}
