/*
 * Shows discount entries as rows with the discount type and its value written as a grouped amount
 * after "Rp.". Formatting matches ListSummaryChargeAdapter but uses the value as it is, with no
 * room multiplier. Taps pass the row's current item to a callback that must be set beforehand.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.DiscListResponse
import java.text.DecimalFormat

class ListVoucherListAdapter(val listSummary: ArrayList<DiscListResponse>) : RecyclerView.Adapter<ListVoucherListAdapter.ListViewHolder>() {

    /**
     * Must be set through setOnItemClickCallback before any tap, or the click throws.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_list, parent, false)
        return ListViewHolder(view)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: DiscListResponse)
    }

    override fun getItemCount(): Int {
        return listSummary.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listSummary[position]
        holder.txtDiscountText.text = data.discType
        val price = setCurrencyFormat(data.value.toString())
        // drop the two decimal digits, keeping the separator before "-"
        holder.txtAmountDiscount.text = "Rp. ${price?.substring(0, price.length - 2)}-"

        holder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, so the item is taken from the
            // holder's current position.
            onItemClickCallback.onItemClicked(listSummary[holder.adapterPosition])
        }
    }

    fun setCurrencyFormat(amount: String): String? {
        // Two fixed fraction digits let the caller drop exactly the last two characters.
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDiscountText: TextView = itemView.findViewById(R.id.txtDiscountText)
        var txtAmountDiscount: TextView = itemView.findViewById(R.id.txtAmountDiscount)
    }
}
