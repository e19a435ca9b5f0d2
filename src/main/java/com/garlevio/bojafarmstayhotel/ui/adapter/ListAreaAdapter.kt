/*
 * Shows a list of AreaResponse entries in a RecyclerView, one item_general_recommendation row
 * each, with the name, an HTML-rendered description and the first image. onCreateViewHolder
 * inflates a row and keeps the parent's context for the click listeners, and onBindViewHolder
 * fills the row and attaches those listeners. Tapping the title, description or image saves the
 * entry's jenisLokasi and row position in the "detailArea" preferences, then opens
 * DetailRecommendationAreaActivity. A tap elsewhere on the row goes to the callback from
 * setOnItemClickCallback, which must be registered first.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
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

class ListAreaAdapter(val listSummary: ArrayList<AreaResponse>) : RecyclerView.Adapter<ListAreaAdapter.ListViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, and every holder is created before it is bound, so the
     * listeners attached in onBindViewHolder always find it set.
     */
    private lateinit var context: Context
    /**
     * Stays unset until setOnItemClickCallback runs, so a row tap before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.item_general_recommendation, parent, false)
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
        // Descriptions are HTML; API 24 and later pass the compact mode flag, and older versions
        // use the single-argument form.
        holder.txtDesc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(section.deskripsiLokasi, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(section.deskripsiLokasi)
        }


        // Only the first entry of gambarLokasi is shown, and a null or empty list shows the
        // bundled test_event placeholder instead.
        if (!section.gambarLokasi.isNullOrEmpty()){
            Glide.with(holder.itemView.context)
                .load(section.gambarLokasi!![0].urlImg)
                .fitCenter()
                .into(holder.imgEvent)
        } else {
            holder.imgEvent.setImageResource(R.mipmap.test_event)
        }

        // commit writes synchronously, so both values are stored before the detail activity
        // starts; position is the bind-time index as text, e.g. "2" for the third row.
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

        holder.txtDesc.setOnClickListener {
            val shared = context.getSharedPreferences("detailArea", Context.MODE_PRIVATE)
            with (shared.edit()) {
                putString("jenis", section.jenisLokasi)
                putString("position", position.toString())
                commit()
            }

            val intent = Intent(context, DetailRecommendationAreaActivity::class.java)
            context.startActivity(intent)
        }

        holder.imgEvent.setOnClickListener {
            val shared = context.getSharedPreferences("detailArea", Context.MODE_PRIVATE)
            with (shared.edit()) {
                putString("jenis", section.jenisLokasi)
                putString("position", position.toString())
                commit()
            }

            val intent = Intent(context, DetailRecommendationAreaActivity::class.java)
            context.startActivity(intent)
        }

        // Reads adapterPosition at tap time rather than the bound position; taps on the title,
        // description or image are taken by their own listeners and never reach here.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    /**
     * Parses the string as a double and formats it with grouping and two decimals, e.g. "1234.5"
     * becomes "1,234.50" in a locale using comma grouping; non-numeric input throws
     * NumberFormatException.
     */
    fun setCurrencyFormat(amount: String): String {

        val decim = DecimalFormat("###,###,##0.00")
        return decim.format(amount.toDouble())
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: ImageView = itemView.findViewById(R.id.imgEvent)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        var llRoot: LinearLayout = itemView.findViewById(R.id.llRoot)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: AreaResponse?)
    }
}
