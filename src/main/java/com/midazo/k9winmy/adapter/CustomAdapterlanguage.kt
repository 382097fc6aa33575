/*
 * Feeds UserLanguage entries to a Spinner, one row_language row per entry showing the entry's flag
 * drawable and name.
 */
package com.midazo.k9winmy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.midazo.k9winmy.R

// the login spinner's rows: a flag and a language's name
class CustomAdapterlanguage(val context: Context, val list: ArrayList<UserLanguage>) : BaseAdapter() {
    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    /**
     * The row's position doubles as its id.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when the spinner hands one back and inflates a new row only
        // otherwise, so both views must be set again on every call.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.row_language, parent, false)
        view.findViewById<ImageView>(R.id.imgFlag).setImageResource(list[position].flag)
        view.findViewById<TextView>(R.id.tvLanguage).text = list[position].name
        return view
    }
}
