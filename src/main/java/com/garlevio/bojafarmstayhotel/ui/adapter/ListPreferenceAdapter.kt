/*
 * Shows each included facility as one text row prefixed with a dash, using the
 * item_include_preference layout. onCreateViewHolder inflates a row and ListViewHolder caches its
 * TextView. onBindViewHolder sets the text and wires a click that hands the entry to the callback
 * set through setOnItemClickCallback.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.IncludeResponse

import java.text.DecimalFormat

class ListPreferenceAdapter(val listPreference: ArrayList<IncludeResponse>) :
    RecyclerView.Adapter<ListPreferenceAdapter.ListViewHolder>() {

    /**
     * It must be set before any row is clicked, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_include_preference,
                parent,
                false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listPreference.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val preference = listPreference[position]
        holder.txtFacilityName.text = "- " + preference.facilityName

        holder.itemView.setOnClickListener {
            // The position is read at click time, so the entry passed stays correct after the list
            // changes.
            onItemClickCallback.onItemClicked(listPreference[holder.adapterPosition])
        }

    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtFacilityName: TextView = itemView.findViewById(R.id.txtFacilityName)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: IncludeResponse)
    }

    /**
     * The pattern gives grouping and exactly two decimals, so "1234.5" becomes "1,234.50" under a
     * comma-grouping locale. Text that is not a number throws NumberFormatException.
     */
    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }
}
