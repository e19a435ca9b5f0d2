package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.service.GambarLokasiResponse

/**
 * Shows each image (urlImg) of an event, facility or area in a horizontal row; a row click passes
 * its item to the callback.
 */
class ListGambarLokasiAdapter(val listGambar: ArrayList<GambarLokasiResponse>) : RecyclerView.Adapter<ListGambarLokasiAdapter.ListViewHolder>() {

    /**
     * Null until setOnItemClickCallback is called; a click before then does nothing.
     */
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gambar_lokasi, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listGambar.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val gambar = listGambar[position]

        // Null or empty URLs show the bundled placeholder, so a recycled row never keeps an old
        // image.
        if (!gambar.urlImg.isNullOrEmpty()) {
            Glide.with(holder.itemView.context)
                .load(gambar.urlImg)
                .fitCenter()
                .into(holder.imgGambar)
        } else {
            holder.imgGambar.setImageResource(R.mipmap.test_event)
        }

        // The item is looked up when the click happens, by the holder's current adapter position
        // rather than the position it was bound at.
        holder.itemView.setOnClickListener {
            onItemClickCallback?.onItemClicked(listGambar[holder.adapterPosition])
        }
    }

    /**
     * The image view is looked up once per holder and reused on every bind.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgGambar: ImageView = itemView.findViewById(R.id.imgGambar)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: GambarLokasiResponse)
    }
}
