/*
 * Lists service lines in item_guest_service rows, showing each line's name, its quantity times
 * unit price, and its net amount in Rp. onCreateViewHolder inflates a row and also stores the
 * parent's Context, which the two dialog methods need. onBindViewHolder formats each amount
 * through setCurrencyFormat and then cuts off the last two characters.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.ServiceDetailResponse

import java.text.DecimalFormat

class ListServiceDetailsAdapter(val listSD: ArrayList<ServiceDetailResponse>) :
    RecyclerView.Adapter<ListServiceDetailsAdapter.ListViewHolder>() {

    /**
     * It is overwritten on each onCreateViewHolder call, and calling either dialog method before
     * the first such call throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guest_service,
                parent,
                false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listSD.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        Log.e("TAG", "SIZE : $itemCount")
        val serviceDetail = listSD[position]
        holder.txtServiceName.text = serviceDetail.serviceName
        val pricePrUnit = setCurrencyFormat(serviceDetail.pricePerUnit.toString())
        // Dropping the last two characters removes the fraction digits. For example, "15,000.00"
        // becomes "15,000." under a dot-decimal locale.
        holder.txtQTY.text = serviceDetail.quantity.toString() + "x Rp" + pricePrUnit?.substring(0, pricePrUnit.length - 2) + ",-"

        // A null net turns into the string "null", so this branch runs only when net is present.
        if (serviceDetail.net.toString() != "null"){
            val netCurrency = setCurrencyFormat(serviceDetail.net.toString())
            holder.txtNet.text = "Rp. " + netCurrency?.substring(0, netCurrency.length - 2) + "-"
        } else {
            // Total is computed from unit price and quantity when no net value is given
            val net = serviceDetail.pricePerUnit?.toInt()?.let { price -> serviceDetail.quantity?.toInt()?.times(price) }
            // For price 25000 and quantity 2, net is 50000 and shows as "Rp. 50,000.-". If either
            // value is null, net is null and formatting it throws NumberFormatException.
            val netCurrency = setCurrencyFormat(net.toString())
            holder.txtNet.text = "Rp. " + netCurrency?.substring(0, netCurrency.length - 2) + "-"
        }

    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtServiceName: TextView = itemView.findViewById(R.id.txtServiceName)
        var txtQTY: TextView = itemView.findViewById(R.id.txtQTY)
        var txtNet: TextView = itemView.findViewById(R.id.txtNet)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: ServiceDetailResponse)
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    /**
     * It removes the entry in place and rebinds every row. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    fun deleteItem(index: Int) {
        listSD.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Shows a warning dialog whose only OK button dismisses it.
     */
    fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    /**
     * Builds the same dialog as dialogError, but titled Success.
     */
    fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton("OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }
}
