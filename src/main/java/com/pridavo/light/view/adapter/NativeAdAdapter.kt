/*
 * Lists loaded native ads in two row styles, choosing an app layout or a website layout for each
 * ad. getItemViewType decides the style from the ad's social context text. getViewTypeCount tells
 * the list there are two styles, so recycled rows are only handed back for the same style. getView
 * fills the matching layout and registers it with the ad.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.facebook.ads.NativeAd
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.util.UrlUtils
import com.pridavo.widgets.RatioImageView

class NativeAdAdapter(private val context: Context) : BaseAdapter() {

    /**
     * View type values must lie between 0 and getViewTypeCount minus one, because the list widget
     * uses them as indexes.
     */
    private val appViewType = 0
    private val websiteViewType = 1
    private val ads = mutableListOf<NativeAd>()

    override fun getCount(): Int {
        return ads.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val ad = ads[position]

        // A non-null convertView is taken to have this position's layout, which the list
        // guarantees because both getItemViewType and getViewTypeCount are overridden.
        val convertView = if (getItemViewType(position) == appViewType) run {
            val _convertView = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_ad_list_app, null)

            Glide.with(context).load(ad.adCoverImage.url).placeholder(R.color.grey_light).into(_convertView.findViewById<RatioImageView>(ViewIds.cover))
            Glide.with(context).load(ad.adIcon.url).placeholder(R.drawable.placeholder_small).into(_convertView.findViewById<ImageView>(ViewIds.icon))
            _convertView.findViewById<TextView>(ViewIds.name).text = ad.adTitle
            _convertView.findViewById<TextView>(ViewIds.intro).text = ad.adBody
            // When the body is empty the subtitle is shown in its place.
            if(TextUtils.isEmpty(ad.adBody)) {
                _convertView.findViewById<TextView>(ViewIds.intro).text = ad.adSubtitle
            } else {
                _convertView.findViewById<TextView>(ViewIds.intro).text = ad.adBody
            }
            _convertView.findViewById<TextView>(ViewIds.download).text = ad.adCallToAction
            // Makes the filled row the interactive area of this ad through the ad library.
            ad.registerViewForInteraction(_convertView)
            _convertView
        } else run {
            val _convertView = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_ad_list_website, null)

            Glide.with(context).load(ad.adCoverImage.url).placeholder(R.color.grey_light).into(_convertView.findViewById<RatioImageView>(ViewIds.site_cover))
            Glide.with(context).load(ad.adIcon.url).placeholder(R.drawable.placeholder_small).into(_convertView.findViewById<ImageView>(ViewIds.site_icon))
            _convertView.findViewById<TextView>(ViewIds.site_title).text = ad.adTitle
            if(TextUtils.isEmpty(ad.adBody)) {
                _convertView.findViewById<TextView>(ViewIds.site_intro).text = ad.adSubtitle
            } else {
                _convertView.findViewById<TextView>(ViewIds.site_intro).text = ad.adBody
            }
            _convertView.findViewById<TextView>(ViewIds.site_download).text = ad.adCallToAction
            ad.registerViewForInteraction(_convertView)
            _convertView
        }
        return convertView
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        val ad = ads[position]
        // An ad whose social context passes UrlUtils.isUrl gets the website layout, and all others
        // get the app layout.
        return if (UrlUtils.isUrl(ad.adSocialContext)) {
            websiteViewType
        } else {
            appViewType
        }
    }

    override fun getItem(position: Int): Any {
        return ads[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Appends to the ads already held rather than replacing them. Passing null throws because of
     * the non-null assertion.
     */
    fun addAds(ads: List<NativeAd>?) {
        this.ads.addAll(ads!!)
        notifyDataSetChanged()
    }
}
