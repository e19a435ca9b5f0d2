/*
 * Lists Wi-Fi networks, showing each one's name and password as plain text in a row. The views are
 * inflated from item_wifi, and each bind fills both fields and attaches a click listener. The
 * listener passes the row's current item to the callback, so setOnItemClickCallback has to be
 * called before any row is tapped.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.PayloadWifiResponse

class ListWifiAdapter(val listWifi: ArrayList<PayloadWifiResponse>) :
    RecyclerView.Adapter<ListWifiAdapter.ListViewHolder>() {

    /**
     * Unset until setOnItemClickCallback runs; a tap before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return ListViewHolder(view)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadWifiResponse)
    }

    override fun getItemCount(): Int {
        return listWifi.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listWifi[position]
        holder.txtNameWifi.text = data.name
        // The password is written into the row exactly as the item holds it.
        holder.txtPasswordWifi.text = data.password
        holder.itemView.setOnClickListener {
            // The position is taken when the click happens rather than when the row is bound, so
            // the item matches the row after list changes.
            onItemClickCallback.onItemClicked(listWifi[holder.adapterPosition])
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameWifi: TextView = itemView.findViewById(R.id.txtNameWifi)
        var txtPasswordWifi: TextView = itemView.findViewById(R.id.txtPasswordWifi)
    }
}
