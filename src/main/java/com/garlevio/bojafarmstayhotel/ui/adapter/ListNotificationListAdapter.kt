/*
 * Lists notifications from a list the caller owns, one row each, with the content text and the
 * date string shown as received, without parsing. deleteItem removes one entry from that same list
 * instance and rebinds all rows, so the caller's list loses the entry too.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.notifications.PayloadNotification

class ListNotificationListAdapter(val listNotificationList: ArrayList<PayloadNotification>) :
    RecyclerView.Adapter<ListNotificationListAdapter.ListViewHolder>() {

    private lateinit var context: Context
    private lateinit var onItemClickCallback: OnItemClickCallback

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadNotification)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtContent: TextView = itemView.findViewById(R.id.txtContent)
        var txtDate: TextView = itemView.findViewById(R.id.txtDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_list, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    /**
     * Each bind overwrites both text views, so a recycled row keeps nothing of the notification it
     * showed before.
     */
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val notificationList = listNotificationList[position]

        holder.txtContent.text = notificationList.content
        holder.txtDate.text = notificationList.cdate
    }

    override fun getItemCount(): Int {
        return listNotificationList.size
    }

    fun deleteItem(index: Int) {
        // An index outside 0 until size throws IndexOutOfBoundsException; notifyDataSetChanged
        // then refreshes every row, not only the ones that moved.
        listNotificationList.removeAt(index)
        notifyDataSetChanged()
    }

}
