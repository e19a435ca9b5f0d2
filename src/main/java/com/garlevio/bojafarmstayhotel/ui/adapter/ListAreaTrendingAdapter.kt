/*
 * Lists AreaResponse entries in a RecyclerView with item_trending_recommendation rows that show
 * only the name and the first image. The parent's context, saved in onCreateViewHolder, backs the
 * click listeners set in onBindViewHolder. Tapping the title or image writes jenisLokasi and the
 * row position to the "detailArea" preferences, then opens DetailRecommendationAreaActivity. Other
 * taps on the row go to the callback from setOnItemClickCallback, which has to be registered
 * first.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.service.AreaResponse
import com.garlevio.bojafarmstayhotel.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity
import java.text.DecimalFormat

class ListAreaTrendingAdapter(val listSummary: ArrayList<AreaResponse>) : RecyclerView.Adapter<ListAreaTrendingAdapter.ListViewHolder>() {

    private lateinit var context: Context
    /**
     * Left unset until setOnItemClickCallback runs; if it was never called, a row tap outside the
     * title and image throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.item_trending_recommendation, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSummary.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val section = listSummary[position]

        holder.txtTitle.text = section.namaLokasi

        // A null or empty gambarLokasi shows the test_event placeholder; otherwise Glide loads the
        // first image's URL.
        if (!section.gambarLokasi.isNullOrEmpty()){
            Glide.with(holder.itemView.context)
                .load(section.gambarLokasi!![0].urlImg)
                .fitCenter()
                .into(holder.imgArea)
        } else {
            holder.imgArea.setImageResource(R.mipmap.test_event)
        }

        // The values are committed synchronously before the activity is launched; the stored
        // position is the index at bind time, e.g. "0" for the first row.
        holder.txtTitle.setOnClickListener {
            val shared = context.getSharedPreferences("detailArea", Context.MODE_PRIVATE)
            with (shared.edit()) {
                putString("jenis", section.jenisLokasi)
                putString("position", position.toString())
                commit()
            }

            val intent = Intent(context, DetailRecommendationAreaActivity::class.java)
            context.startActivity(intent)
        }

        holder.imgArea.setOnClickListener {
            val shared = context.getSharedPreferences("detailArea", Context.MODE_PRIVATE)
            with (shared.edit()) {
                putString("jenis", section.jenisLokasi)
                putString("position", position.toString())
                commit()
            }

            val intent = Intent(context, DetailRecommendationAreaActivity::class.java)
            context.startActivity(intent)
        }

        // Uses the holder's current adapterPosition at tap time; the title and image consume their
        // own taps, so only taps on the rest of the row reach this.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    /**
     * Formats a numeric string to two decimals with grouping, e.g. "50000" gives "50,000.00" where
     * comma grouping applies; a non-numeric string throws NumberFormatException.
     */
    fun setCurrencyFormat(amount: String): String {

        val decim = DecimalFormat("###,###,##0.00")
        return decim.format(amount.toDouble())
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgArea: ImageView = itemView.findViewById(R.id.imgArea)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var llRoot: LinearLayout = itemView.findViewById(R.id.llRoot)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: AreaResponse?)
    }
}
