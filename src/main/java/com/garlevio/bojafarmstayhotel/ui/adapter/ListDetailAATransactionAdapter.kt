/*
 * Shows a list of transaction rows, each with its bill number and a nested list of guest services.
 * onCreateViewHolder inflates the follio_number layout and keeps the parent's Context;
 * onBindViewHolder sets the bill label, passes the row's services to onGetDataGS and then writes
 * the row's bill number to the downloadPDF preferences. Each bind overwrites that value, so it
 * holds the bill number of the row bound most recently. onGetDataGS copies a non-empty service
 * list into a fresh list for a ListDetailGuestServiceAdapter, and deleteItem removes a row from
 * the constructor's list and redraws every row.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.GuestServiceResponse
import com.garlevio.bojafarmstayhotel.model.room.TransactionDetailAAResponse

class ListDetailAATransactionAdapter(listTransactionAA : ArrayList<TransactionDetailAAResponse>) : RecyclerView.Adapter<ListDetailAATransactionAdapter.ListViewHolder>() {

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtBillNo: TextView = itemView.findViewById(R.id.txtBillNo)
        var rvGS: RecyclerView = itemView.findViewById(R.id.rvGS)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: TransactionDetailAAResponse)
    }

    /**
     * The services of the row bound last; each bind gives its nested adapter a new list.
     */
    private var listGS : ArrayList<GuestServiceResponse> = arrayListOf()
    /**
     * Holds the caller's own ArrayList rather than a copy, so deleteItem also changes the list the
     * caller holds.
     */
    val listTransactionAA = listTransactionAA
    private var onItemClickCallback: OnItemClickCallback? = null
    /**
     * Set on each onCreateViewHolder call; onBindViewHolder and the dialog methods read it, so
     * they need at least one holder created first.
     */
    private lateinit var context: Context
    private var dataGS: List<GuestServiceResponse>? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.follio_number, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listTransactionAA.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // Logs the row count at error level on every bind.
        Log.e("TAG", "SIZE : $itemCount")
        val data = listTransactionAA[position]
        
        with(holder) {
            rvGS.setHasFixedSize(true)
            rvGS.layoutManager = LinearLayoutManager(context)

            // A null billNo is concatenated as the text null, so the label then ends in null.
            txtBillNo.text = "Follio Number : " + data.billNo

            // A null or empty service list sets no nested adapter here.
            data.guestServices?.let { onGetDataGS(it, holder) }
        }

        // Remember the bill number for the PDF download
        context.getSharedPreferences("downloadPDF", Context.MODE_PRIVATE)
            .edit()
            .putString("billNo", data.billNo)
            .commit()
    }

    /**
     * Throws IndexOutOfBoundsException unless index is in 0 until size; removing index 0 of two
     * rows shifts the other row to 0, so every row is rebound.
     */
    fun deleteItem(index: Int){
        listTransactionAA.removeAt(index)
        notifyDataSetChanged()
    }

    fun onGetDataGS(data: List<GuestServiceResponse>, holder: ListViewHolder) {
        if (data.isNotEmpty()) {
            dataGS = data

            listGS = arrayListOf()
            dataGS?.let { listGS.addAll(it) }

            val adapter = ListDetailGuestServiceAdapter(listGS)
            holder.rvGS.adapter = adapter

            // The callback registered here does nothing with the tapped service.
            adapter.setOnItemClickCallback(object : ListDetailGuestServiceAdapter.OnItemClickCallback {
                override fun onItemClicked(data: GuestServiceResponse) {
                }
            })
        }
    }

    /**
     * Shows a one-button alert with msg under a Warning title; dialogSuccess differs only in its
     * title.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}
