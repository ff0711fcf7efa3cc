// Stand-in for Anko's view helpers (org.jetbrains.anko), which no registry serves: listeners set
// from Kotlin lambdas, and a Context's LayoutInflater.
package org.jetbrains.anko

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun AdapterView<*>.onItemClick(l: (parent: AdapterView<*>?, view: View?, position: Int, id: Long) -> Unit) {
    setOnItemClickListener { parent, view, position, id -> l(parent, view, position, id) }
}

fun AdapterView<*>.onItemLongClick(l: (parent: AdapterView<*>?, view: View?, position: Int, id: Long) -> Boolean) {
    setOnItemLongClickListener { parent, view, position, id -> l(parent, view, position, id) }
}

fun CompoundButton.onCheckedChange(l: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> l(buttonView, isChecked) }
}
