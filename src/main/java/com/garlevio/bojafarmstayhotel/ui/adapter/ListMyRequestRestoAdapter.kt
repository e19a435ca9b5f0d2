/*
 * Shows one row per ordered item from a list the caller owns. Each row has the item name with its
 * quantity, a unit price and a quantity-times-price subtotal, both formatted as rupiah text
 * through setCurrencyFormat. Row clicks go to the callback registered with setOnItemClickCallback,
 * which must be set before any row is clicked. The context saved in onCreateViewHolder is the one
 * the two dialog helpers build on.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestModel
import java.text.DecimalFormat

class ListMyRequestRestoAdapter(
    val listMyRequest: ArrayList<MyRequestModel>
) :
    RecyclerView.Adapter<ListMyRequestRestoAdapter.ListViewHolder>() {

    private lateinit var context: Context
    private lateinit var onItemClickCallback: OnItemClickCallback
    private val api: ApiService = ApiFactory.apiService

    interface OnItemClickCallback {
        fun onItemClicked(data: MyRequestModel)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
        var txtSubTotal: TextView = itemView.findViewById(R.id.txtSubTotal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_information, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val dataList = listMyRequest[position]

        holder.txtName.text = dataList.namaService + " (x" + dataList.qty + ")"
        // Drop the two trailing decimal digits and end the amount with "-"
        val price = setCurrencyFormat(dataList.harga.toString())
        holder.txtPrice.text = "Price : Rp. " + price?.substring(0, price.length - 2) + "-"
        // With qty 2 and harga 15000 the product prints as 30000. Where the default locale groups
        // with commas, that formats to "30,000.00" and is shown as "Subtotal : Rp. 30,000.-".
        val subTotal = setCurrencyFormat((dataList.qty!! * dataList.harga!!).toString())
        holder.txtSubTotal.text = "Subtotal : Rp. " + subTotal?.substring(0, subTotal.length - 2) + "-"

        holder.itemView.setOnClickListener {
            // The holder's position is read at click time, so after a deleteItem shift the click
            // reaches the item now shown in that row, not the one bound first.
            onItemClickCallback.onItemClicked(listMyRequest[holder.adapterPosition])
        }
    }

    fun setCurrencyFormat(amount : String): String? {
        // The pattern always gives two fraction digits, which the two-character cut in
        // onBindViewHolder relies on; the grouping and decimal symbols follow the default locale.
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    override fun getItemCount(): Int {
        return listMyRequest.size
    }

    fun deleteItem(index: Int) {
        // The list is the instance the caller passed in, so the caller sees the removal too; an
        // index outside 0 until size throws. notifyDataSetChanged rebinds every row.
        listMyRequest.removeAt(index)
        notifyDataSetChanged()
    }

    fun dialogError(msg : String){
        // This uses the context stored by onCreateViewHolder, so calling it before any row has
        // been created fails on the unset lateinit.
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("Warning").setIcon(R.mipmap.ic_dip).setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }.setMessage(msg)
        alertDialogBuilder.show()
    }

    fun dialogSuccess(msg : String){
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle("Success").setIcon(R.mipmap.ic_dip).setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }.setMessage(msg)
        alertDialogBuilder.show()
    }

}
