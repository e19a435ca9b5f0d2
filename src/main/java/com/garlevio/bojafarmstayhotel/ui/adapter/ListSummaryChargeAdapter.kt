/*
 * Shows each charge entry as a row with its date and its price multiplied by the room count saved
 * in the "room" shared preferences, written as a grouped amount after "Rp.". onCreateViewHolder
 * inflates the row and keeps the parent's context, which onBindViewHolder then uses to read that
 * count. Taps pass the row's current item to the callback, so setOnItemClickCallback must be
 * called before any row can be tapped.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import java.text.DecimalFormat

class ListSummaryChargeAdapter(val listSummary: ArrayList<SummaryOfChargesResponse>) : RecyclerView.Adapter<ListSummaryChargeAdapter.ListViewHolder>() {

    private lateinit var onItemClickCallback: OnItemClickCallback
    /**
     * Set only in onCreateViewHolder; binding relies on RecyclerView creating a holder before it
     * binds one.
     */
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_summary_charge, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: SummaryOfChargesResponse)
    }

    override fun getItemCount(): Int {
        return listSummary.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listSummary[position]
        holder.txtDate.text = data.dates
        val mSharedPreferences =
            context.getSharedPreferences("room", Context.MODE_PRIVATE)
        // Falls back to "1" when the key is absent; a stored value that is not an integer makes
        // parseInt throw.
        val totalRoom = mSharedPreferences.getString("totalRoom", "1")
        val roomCount = Integer.parseInt(totalRoom!!)
        val price = setCurrencyFormat(((data.price?.times(roomCount)).toString()))
        // drop the two decimal digits, keeping the separator before "-"
        holder.txtPrice.text = "Rp. ${price?.substring(0, price.length - 2)}-"

        holder.itemView.setOnClickListener {
            // The position is read at click time, so the item matches the holder's current place
            // even after the list shifts.
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    fun setCurrencyFormat(amount: String): String? {
        // The pattern always writes two fraction digits and at least one integer digit, which the
        // caller's two-character cut depends on. Separators follow the default locale.
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDate: TextView = itemView.findViewById(R.id.txtDateSummary)
        var txtPrice: TextView = itemView.findViewById(R.id.txtPriceSummary)
    }
}
