/*
 * Shows scanned Wi-Fi networks in a pinned-section list split into free, open and
 * password-required groups. regroupWifis turns the input list into three row lists, each starting
 * with a section header row, and gives the free and open groups a placeholder row when they hold
 * no networks. getItem, getCount and getItemViewType treat the three lists as one run in that
 * order. getView builds each row by its type and highlights the network WifiStore reports as
 * current, using the state last passed to setDetailedState. Tapping the key icon on a usable
 * network with a password opens a dialog that can share the password as text.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.content.Intent
import android.net.NetworkInfo.DetailedState
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds
import com.pridavo.light.model.Wifi
import com.pridavo.light.scan.SignalUtils
import com.pridavo.light.scan.WifiStore
import com.pridavo.light.utils.NetworkStateUtils
import com.pridavo.light.view.component.DialogLookPwdInfo
import de.halfbit.pinnedsection.PinnedSectionListView
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class WifiListAdapter(private val context: Context) : BaseAdapter(), PinnedSectionListView.PinnedSectionListAdapter {


    /**
     * Row types double as ListView view types, so they must stay below getViewTypeCount, which
     * returns 3.
     */
    private val itemType = 0
    private val sectionType = 1

    private val emptyType = 2
    private var wifis: List<Wifi>? = null
    private var detailedState: DetailedState? = null
    private val tag = "WifiListAdapter"
    /**
     * regroupWifis rebuilds these three lists together, and getItem reads them in this order as
     * one row sequence.
     */
    private val freeWifis = ArrayList<Item>()
    private val openWifis = ArrayList<Item>()
    private val protectedWifis = ArrayList<Item>()
    /**
     * Each set holds five icons, indexed by the signal level from SignalUtils on a 5-step scale.
     * The lock set is used for protected networks, and the plain set for free and open ones.
     */
    private val lockSignalIcons = intArrayOf(
            R.drawable.ic_wifi_lock_signal_0_teal,
            R.drawable.ic_wifi_lock_signal_1_teal,
            R.drawable.ic_wifi_lock_signal_2_teal,
            R.drawable.ic_wifi_lock_signal_3_teal,
            R.drawable.ic_wifi_lock_signal_4_teal)
    private val signalIcons = intArrayOf(
            R.drawable.ic_wifi_signal_0_teal,
            R.drawable.ic_wifi_signal_1_teal,
            R.drawable.ic_wifi_signal_2_teal,
            R.drawable.ic_wifi_signal_3_teal,
            R.drawable.ic_wifi_signal_4_teal)
    private val textGreyColor: Int = context.resources.getColor(R.color.text_grey)
    private val accentColor: Int = context.resources.getColor(R.color.accent_dark)

    /**
     * One list row. A header or placeholder carries only a title, while a network row carries wifi
     * and leaves title empty.
     */
    private class Item internal constructor(val type: Int, val wifi: Wifi?) {
        var title = ""

    }

    override fun getCount(): Int {
        // Sections, placeholders and wifi items all count as rows
        return freeWifis.size + openWifis.size + protectedWifis.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position) as Item
        var view = convertView
        // Because getItemViewType reports the row type, a recycled convertView here comes from a
        // row of the same type and so has the matching layout.
        if (item.type == sectionType) {
            if (view == null) {
                view = context.layoutInflater.inflate(R.layout.item_wifi_list_section, parent, false);
            }
            view!!.findViewById<TextView>(ViewIds.title).text = item.title
        } else if (item.type == emptyType) {
            if (view == null) {
                view = context.layoutInflater.inflate(R.layout.item_wifi_list_empty, parent, false);
            }
            view!!.findViewById<TextView>(ViewIds.itemEmptyTitle).text = item.title
        } else {
            if (view == null)
                view = context.layoutInflater.inflate(R.layout.item_wifi_list, parent, false);
            val wifi = item.wifi
            // A network row's wifi is never null, because regroupWifis only creates itemType rows
            // with a network.
            view!!.findViewById<TextView>(ViewIds.ssid).text = wifi!!.ssid
            // Colour and status are reset first because a recycled row may still show the
            // highlighting of the current network. They are applied again below only when this row
            // is the current one.
            view.findViewById<TextView>(ViewIds.ssid).setTextColor(textGreyColor)
            view.findViewById<TextView>(ViewIds.status).visibility = View.GONE
            val iconIndex: Int = SignalUtils.calculateSignalLevel(wifi.level, 5)
            if (wifi.isUsable()) {
                Glide.with(context).load(signalIcons[iconIndex]).into(view.findViewById<ImageView>(ViewIds.levelIcon))
                if (wifi.hasPassword()) {
                    view.findViewById<ImageView>(ViewIds.typeIcon).visibility = View.VISIBLE
                    if (wifi.hasWnysPassword()) {
                        Glide.with(context).load("").placeholder(R.drawable.ic_cloud_pwd).into(view.findViewById<ImageView>(ViewIds.typeIcon))
                    } else {
                        Glide.with(context).load("").placeholder(R.drawable.btn_eye).into(view.findViewById<ImageView>(ViewIds.typeIcon))
                    }
                    view.findViewById<ImageView>(ViewIds.typeIcon).isEnabled = true
                    view.findViewById<ImageView>(ViewIds.typeIcon).onClick { showPasswordDialog(wifi) }
                } else {
                    // An empty listener replaces any listener a recycled row may have kept, so a
                    // tap on the hidden icon cannot open another network's password dialog.
                    view.findViewById<ImageView>(ViewIds.typeIcon).onClick {  }

                    view.findViewById<ImageView>(ViewIds.typeIcon).visibility = View.GONE
                }
            } else {
                if (wifi.capabilities == 2) {
                    Glide.with(context).load("").placeholder(signalIcons[iconIndex]).into(view.findViewById<ImageView>(ViewIds.levelIcon))
                    view.findViewById<ImageView>(ViewIds.typeIcon).visibility = View.GONE
                } else {
                    Glide.with(context).load("").placeholder(lockSignalIcons[iconIndex]).into(view.findViewById<ImageView>(ViewIds.levelIcon))
                    view.findViewById<ImageView>(ViewIds.typeIcon).visibility = View.GONE
                }
            }

            val currentWifi = WifiStore.getCurrentWifi()
            // == calls Wifi's equals. The current network gets the active background and accent
            // colour. When a state has been set, its text is shown, and the success icon appears
            // once NetworkStateUtils reports the state as connected.
            if (currentWifi != null && currentWifi == wifi) {
                view.setBackgroundResource(R.drawable.item_active_selector)
                view.findViewById<TextView>(ViewIds.ssid).setTextColor(accentColor)
                if (detailedState != null) {
                    view.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
                    view.findViewById<TextView>(ViewIds.status).text = NetworkStateUtils.getStateText(detailedState!!)
                    if (NetworkStateUtils.isConnected(detailedState!!)) {
                        view.findViewById<ImageView>(ViewIds.typeIcon).visibility = View.VISIBLE
                        Glide.with(context).load("").placeholder(R.drawable.ic_success).into(view.findViewById<ImageView>(ViewIds.typeIcon))
                    }
                }
            } else {
                // Clears the active background that a recycled row may still carry from the
                // current network.
                if (view.background != null) {
                    view.background = null
                }
            }
        }
        return view!!
    }

    fun setWifis(wifis: List<Wifi>?) {
        // Regrouping must come before notifyDataSetChanged so that the list reads the new counts
        // and rows.
        regroupWifis(wifis)
        this.wifis = wifis
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        // For example, free [header, A, B], open [header, placeholder] and protected [header, C]
        // give 7 rows. Position 4 gives 4-3=1, the open placeholder, and position 6 gives 6-3-2=1,
        // network C.
        return if (position <= freeWifis.size - 1) {
            freeWifis[position]
        } else if (position - freeWifis.size < openWifis.size && openWifis.size > 0) {
            openWifis[position - freeWifis.size]
        } else {
            protectedWifis[position - freeWifis.size - openWifis.size]
        }
    }

    /**
     * Returns the network for a network row and null for headers and placeholders.
     */
    fun getWifi(position: Int) = (getItem(position) as Item).let {
        if (it.type == itemType) {
            it.wifi
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only header rows stay pinned at the top while their group scrolls.
     */
    override fun isItemViewTypePinned(viewType: Int): Boolean {
        return viewType == sectionType
    }

    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as Item
        return item.type
    }

    fun regroupWifis(wifis: List<Wifi>?) {
        freeWifis.clear()
        openWifis.clear()
        protectedWifis.clear()
        // Input order is kept inside each group. A null list is treated as empty, which leaves
        // only the free and open headers with their placeholders.
        for (wifi in wifis ?: emptyList<Wifi>()) {
            if (wifi.isUsable()) {
                // A group's header is added when its first network arrives, so a group that has
                // networks starts with exactly one header.
                if (freeWifis.size == 0) {
                    val section = Item(sectionType, null)
                    section.title = context.getString(R.string.free_wifi)
                    freeWifis.add(section)
                }
                freeWifis.add(Item(itemType, wifi))
            } else if (wifi.capabilities == 2) {
                if (openWifis.size == 0) {
                    val section = Item(sectionType, null)
                    section.title = context.getString(R.string.open_wifi)
                    openWifis.add(section)
                }
                openWifis.add(Item(itemType, wifi))
            } else {
                if (protectedWifis.size == 0) {
                    val section = Item(sectionType, null)
                    section.title = context.getString(R.string.password_required)
                    protectedWifis.add(section)
                }
                protectedWifis.add(Item(itemType, wifi))
            }
        }
        // The free and open groups always appear, with a header and a placeholder row when no
        // network fell into them.
        if (freeWifis.size == 0) {
            val section = Item(sectionType, null)
            section.title = context.getString(R.string.free_wifi)
            freeWifis.add(section)
            val empty = Item(emptyType, null)
            empty.title = context.getString(R.string.wifi_item_free_empty)
            freeWifis.add(empty)
        }
        if (openWifis.size == 0) {
            val section = Item(sectionType, null)
            section.title = context.getString(R.string.open_wifi)
            openWifis.add(section)
            val empty = Item(emptyType, null)
            empty.title = context.getString(R.string.wifi_item_open_empty)
            openWifis.add(empty)
        }
        //protected wifi 空的都不显示了
    }

    fun showPasswordDialog(wifi: Wifi) {
        // The root of the dialog_wifi_pwd_info layout must be a DialogLookPwdInfo, or this cast
        // throws.
        val dialogLookPwdInfo = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_pwd_info, null) as DialogLookPwdInfo
        dialogLookPwdInfo.setWifi(wifi)

        // The SSID is HTML-escaped before it goes into the HTML title, so characters such as < or
        // & in a network name appear literally. The negative button is the send action.
        val builder = MaterialDialog.Builder(context)
                .title(Html.fromHtml(context.getString(R.string.password_title, TextUtils.htmlEncode(wifi.ssid.toString()))))
                .positiveText(R.string.close)
                .negativeText(R.string.send)
                .backgroundColorRes(R.color.white)
                .customView(dialogLookPwdInfo, true)
        builder.callback(object : MaterialDialog.ButtonCallback() {
            // Sends the SSID and password as plain text through a chooser, so the user picks the
            // receiving app.
            override fun onNegative(dialog: MaterialDialog?) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND

                sendIntent.putExtra(Intent.EXTRA_TEXT, context.resources.getString(R.string.share_password_content, wifi.ssid, wifi.getPassword()))
                sendIntent.type = "text/plain"
                context.startActivity(Intent.createChooser(sendIntent, context.resources.getString(R.string.send_to)))
            }
        })
        builder.build().show()
    }

    /**
     * The state applies only to the row of the current network, and notifyDataSetChanged redraws
     * the rows so the status appears.
     */
    fun setDetailedState(detailedState: DetailedState) {
        this.detailedState = detailedState
        notifyDataSetChanged()
    }


}
