/*
 * Lists room facility names in a RecyclerView and, on a tap, passes the tapped FacilityResponse to
 * a callback that must be registered first through setOnItemClickCallback.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.FacilityResponse

class ListFacilityAdapter(val listFacility: ArrayList<FacilityResponse>) : RecyclerView.Adapter<ListFacilityAdapter.ListViewHolder>() {

    /**
     * Left unset, the first row tap throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_facility, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFacility.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val itemFacilityData = listFacility[position]

        holder.txtFacilityName.text = itemFacilityData.facilityName

        // The item is looked up by the holder's adapter position when tapped, so it stays correct
        // after insertions or removals above the row.
        holder.itemView.setOnClickListener {
            onItemClickCallback.onItemClicked(listFacility[holder.adapterPosition])
        }
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtFacilityName: TextView = itemView.findViewById(R.id.txtFacilityName)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: FacilityResponse)
    }
}
