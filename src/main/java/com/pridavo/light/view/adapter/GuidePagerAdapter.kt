/*
 * Feeds a ViewPager with guide pages. Each page is a GuidePageView built from the title, intro,
 * icon and color resources at the same position. instantiateItem creates and attaches a page and
 * returns it as its key, isViewFromObject matches that key against the view, and destroyItem
 * detaches it again.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.pridavo.light.R
import com.pridavo.light.view.component.GuidePageView

class GuidePagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * The four arrays are parallel and indexed by page position. getCount uses this array's
     * length, so all four must keep the same size or a page lookup goes out of bounds.
     */
    private val titleIds = intArrayOf(
            R.string.app_name,
            R.string.guide_title_fast,
            R.string.guide_title_free,
            R.string.guide_title_safe
    )
    private val introIds = intArrayOf(
            R.string.guide_intro_wifi,
            R.string.guide_intro_fast,
            R.string.guide_intro_free,
            R.string.guide_intro_safe
    )
    private val iconIds = intArrayOf(
            R.drawable.ic_guide_wifi,
            R.drawable.ic_guide_rocket,
            R.drawable.ic_guide_gift,
            R.drawable.ic_guide_safe
    )
    private val colors = intArrayOf(
            R.color.primary,
            R.color.pomegranate,
            R.color.amethyst,
            R.color.accent
    )

    override fun getCount(): Int {
        return titleIds.size
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val view = GuidePageView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The array holds a color resource id, which is resolved here to an actual color value
        // before it is passed to the page.
        val color = context.resources.getColor(colors[position])
        view.setContent(titleIds[position], iconIds[position], introIds[position], color)
        container!!.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        container!!.removeView(obj as View)
    }

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view == obj
    }
}
