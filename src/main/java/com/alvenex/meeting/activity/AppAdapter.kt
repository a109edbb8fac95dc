/*
 * Shows a nullable list of app entries as cards and marks one position as selected. The adapter
 * reads selectedItem on every bind but never changes it. Callers change it and then rebind, which
 * moves the scale, highlight and focus. Item ids are positions, with stable ids switched on.
 */
package com.alvenex.meeting.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.alvenex.meeting.R
import com.alvenex.meeting.bean.AppDataBean

class AppAdapter(val context: Context, var datas: ArrayList<AppDataBean.DataBean>?) :
    RecyclerView.Adapter<AppAdapter.AppViewHolder>() {
    /**
     * Index of the highlighted card, starting at 0. A value outside 0 until itemCount matches no
     * bound position, so no card is highlighted.
     */
    var selectedItem = 0

    init {
        // Stable ids are switched on in the constructor, before any observer is attached;
        // getItemId supplies the ids.
        setHasStableIds(true)
    }

    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
        return AppViewHolder(v)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // The selected item is enlarged and highlighted
        if (position == selectedItem) {
            holder.rootView.scaleX = 1.2f
            holder.rootView.scaleY = 1.2f
            holder.rootView.setBackgroundResource(R.drawable.shape_item_app_selected)
            // Focus follows the enlarged card on each rebind, and every other card clears it.
            holder.rootView.requestFocus()
        } else {
            holder.rootView.scaleX = 1.0f
            holder.rootView.scaleY = 1.0f
            holder.rootView.setBackgroundResource(R.drawable.shape_item_app_unselected)
            holder.rootView.clearFocus()
        }

        // Card backgrounds cycle through four drawables
        when (position % 4) {
            0 -> holder.backgroundImage.setBackgroundResource(R.drawable.bg_card_1)
            1 -> holder.backgroundImage.setBackgroundResource(R.drawable.bg_card_2)
            2 -> holder.backgroundImage.setBackgroundResource(R.drawable.bg_card_3)
            3 -> holder.backgroundImage.setBackgroundResource(R.drawable.bg_card_4)
        }

        // Both lookups go through datas?., so a null list yields a null name and a null load
        // source.
        holder.appName.text = datas?.get(position)?.name
        Glide.with(context).load(datas?.get(position)?.iconUrl).into(holder.ivAppLogo)


    }


    override fun getItemCount(): Int {
        // A null list shows zero cards.
        return datas?.size?:0
    }

    override fun getItemId(position: Int): Long {
        // The id is the index itself, so ids follow positions rather than entries.
        return position.toLong()
    }




    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appName: TextView = itemView.findViewById(R.id.tvAppName)
        val ivAppLogo: ImageView = itemView.findViewById(R.id.ivAppLogo)
        val backgroundImage: ImageView  = itemView.findViewById(R.id.backgroundImage)
        val rootView: RelativeLayout = itemView.findViewById(R.id.rootView)
    }


}
