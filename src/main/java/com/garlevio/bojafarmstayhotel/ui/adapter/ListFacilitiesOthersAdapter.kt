/*
 * Lists "other" facility entries, each row showing a title, an HTML-formatted description and an
 * optional image, and reports row taps to a registered callback. The description is parsed with
 * the HTML API available on the running Android version. Rows without an image URL show a bundled
 * placeholder. The callback has to be set before the first tap.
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

class ListFacilitiesOthersAdapter(val listSummary: ArrayList<OnGoingOthersResponse>) : RecyclerView.Adapter<ListFacilitiesOthersAdapter.ListViewHolder>() {

    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recently_event, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSummary.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val itemOthersData = listSummary[position]

        holder.txtTitle.text = itemOthersData.nama
        // From Android N the compact mode flag is passed, and older versions use the
        // single-argument parser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtDesc.text = Html.fromHtml(itemOthersData.deskripsi, Html.FROM_HTML_MODE_COMPACT)
        } else {
            holder.txtDesc.text = Html.fromHtml(itemOthersData.deskripsi)
        }

        // A null or empty image string falls back to the placeholder, and anything else is handed
        // to Glide.
        if (itemOthersData.gambar != null && itemOthersData.gambar!!.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(itemOthersData.gambar)
                .fitCenter()
                .into(holder.imgEvent)
        } else {
            holder.imgEvent.setImageResource(R.mipmap.test_event)
        }

        // Reads the holder's current adapter position at tap time rather than the bound position,
        // so the item reported matches the row after the list shifts.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: ImageView = itemView.findViewById(R.id.imgEvent)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
    }

    /**
     * Formats with two decimals and locale grouping, so "1500" gives "1,500.00" under a
     * comma-grouping locale; non-numeric input throws.
     */
    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: OnGoingOthersResponse?)
    }
}
