/*
 * Fills RecyclerView rows from ongoing-event responses, one item_recently_event layout per entry.
 * onCreateViewHolder inflates a row and ListViewHolder caches its four views. onBindViewHolder
 * fills them from the entry at that position. A row click is passed to the callback set through
 * setOnItemClickCallback.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.service.OnGoingOthersResponse

import java.text.DecimalFormat

class ListOngoingOthersAdapter(val listSummary: ArrayList<OnGoingOthersResponse>) :
    RecyclerView.Adapter<ListOngoingOthersAdapter.ListViewHolder>() {

    /**
     * It is lateinit with no default, so clicking a row before setOnItemClickCallback has been
     * called throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recently_event,
                parent,
                false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listSummary.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val event = listSummary[position]
        holder.txtTitle.text = event.namaEvent
        holder.txtMinutes.text = ""
        // API 24 and above use the flags overload of Html.fromHtml, while older versions only
        // offer the single-argument form.
        holder.txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Html.fromHtml(event.deskripsiEvent, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(event.deskripsiEvent)
        }

        // A null or empty image URL shows the bundled placeholder. Otherwise Glide loads the URL,
        // scaled with fitCenter, into the same ImageView.
        if (event.gambar.isNullOrEmpty()){
            holder.imgEvent.setImageResource(R.mipmap.test_event)
        } else {
            Glide.with(holder.itemView.context)
                .load(event.gambar)
                .fitCenter()
                .into(holder.imgEvent)
        }

        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row is bound, so the entry
            // passed still matches the row after items shift.
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: ImageView = itemView.findViewById(R.id.imgEvent)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtMinutes: TextView = itemView.findViewById(R.id.txtMinutes)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: OnGoingOthersResponse?)
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }
}
