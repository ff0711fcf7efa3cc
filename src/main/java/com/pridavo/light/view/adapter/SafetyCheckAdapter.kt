/*
 * Shows a fixed list of five safety checks, each with an icon for waiting, checking, passed or
 * failed. A caller drives the checks in order. startCheck marks the first row as running, each
 * recordResult stores the outcome for the running row and moves on, and finishCheck moves the
 * index past every row. progress turns the index into a percentage.
 */
package com.pridavo.light.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.pridavo.light.R
import com.pridavo.light.ResourceIds.ViewIds

class SafetyCheckAdapter(private val context: Context) : BaseAdapter() {

    private val safetyTexts = intArrayOf(
            R.string.safety_list_1,
            R.string.safety_list_2,
            R.string.safety_list_3,
            R.string.safety_list_4,
            R.string.safety_list_5
    )
    /**
     * Starts at -1 before startCheck, so no row matches and every row shows the waiting icon.
     */
    private var checkingIndex = -1

    /**
     * Maps row position to its outcome. A row without an entry has not finished yet.
     */
    private val results = HashMap<Int, Boolean>()

    override fun getCount(): Int {
        return safetyTexts.size
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View {
        val convertView: View = _convertView ?: LayoutInflater.from(context).inflate(R.layout.item_safe_test, null)

        convertView.findViewById<TextView>(ViewIds.title).setText(safetyTexts[position])
        // The running row gets the spinning icon. Every other row clears its animation first,
        // because a recycled view may still be rotating.
        if (checkingIndex == position) {
            convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.icon_checking)
            convertView.findViewById<ImageView>(ViewIds.icon).startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
        } else {
            convertView.findViewById<ImageView>(ViewIds.icon).clearAnimation()
            if (results.containsKey(position)) {
                if (results[position]!!)
                    convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.icon_check_ok)
                else
                    convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.icon_check_fail)
            } else {
                convertView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.icon_check_wait)
            }
        }
        return convertView
    }

    override fun getItem(position: Int): Any {
        return safetyTexts[position]
    }

    override fun getItemId(position: Int): Long {
        // Uses the row's string resource id as its stable id.
        return safetyTexts[position].toLong()
    }

    fun recordResult(isSafe: Boolean) {
        results.put(checkingIndex, isSafe)
        checkingIndex++
        notifyDataSetChanged()
    }

    fun startCheck() {
        checkingIndex = 0
        notifyDataSetChanged()
    }

    fun finishCheck() {
        checkingIndex = count + 1
        notifyDataSetChanged()
    }

    val progress: Int get() {
        // Counts rows finished out of five. For example, after two results the index is 2, giving
        // 2 / 5 * 100 = 40.
        return ((checkingIndex * 1f / count) * 100).toInt()
    }
}
