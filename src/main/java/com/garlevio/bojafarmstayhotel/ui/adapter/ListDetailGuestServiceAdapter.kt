/*
 * Shows guest-service transactions in a RecyclerView, each row with service name, bill number,
 * date, amount and a nested list of service details. While binding, it also writes to
 * SharedPreferences: "Room Charge" and "Checkout" rows go to "downloadPDF", and every row goes
 * into an indexed table in "dataTransactionDownload" keyed by reference number. Amounts come from
 * setCurrencyFormat and lose their last two characters. The context captured in onCreateViewHolder
 * serves binding and both alert dialogs, so those dialogs need at least one row to have been
 * created first.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.GuestServiceResponse
import com.garlevio.bojafarmstayhotel.model.room.ServiceDetailResponse
import java.text.DecimalFormat

class ListDetailGuestServiceAdapter(
    val listGS: ArrayList<GuestServiceResponse>
) : RecyclerView.Adapter<ListDetailGuestServiceAdapter.ListViewHolder>() {

    /**
     * Set only in onCreateViewHolder; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var onItemClickCallback: OnItemClickCallback? = null
    /**
     * Holds the details of whichever row was bound last, not of any particular row.
     */
    private var dataSD: List<ServiceDetailResponse>? = null
    private var listSD: ArrayList<ServiceDetailResponse> = arrayListOf()
    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_aa, parent, false)
        // Captured here because binding and the dialogs have no other source of a Context.
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listGS.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val data = listGS[position]

        holder.rvGS2.setHasFixedSize(true)
        // A fresh layout manager is assigned on every bind, including for recycled holders.
        holder.rvGS2.layoutManager = LinearLayoutManager(context)

        holder.txtServiceName.text = data.serviceName
        holder.txtBillNo.text = data.reffNo

        // Amount is shown without the last two decimal digits, e.g. "Rp. 1,000.-"
        if (data.net.toString() != "null") {
            // For net 1000, setCurrencyFormat gives "1,000.00", so debit has 8 characters and the
            // cut keeps "1,000.".
            val debit = setCurrencyFormat(data.net.toString()).toString()
            holder.txtAmount.text =
                "Rp. " + setCurrencyFormat(data.net.toString())?.substring(0,debit.length-2) + "-"
        } else {
            holder.txtAmount.text =
                "Rp. " + setCurrencyFormat(data.pricePerUnit.toString())?.substring(0,setCurrencyFormat(data.pricePerUnit.toString()).toString().length-2) + "-"
        }

        // Each bind of such a row overwrites the same keys, so the last "Room Charge" row bound is
        // the one stored.
        if (data.serviceName.toString() == "Room Charge") {
            val pref = context.getSharedPreferences("downloadPDF", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString("roomCharge", data.net.toString())
            editor.putString("roomChargeRefNo", data.reffNo)
            editor.putString("roomChargecDate", data.cdate)
            // commit writes synchronously, so the values are on disk before binding continues.
            editor.commit()
        }

        if (data.serviceName.toString() == "Checkout") {
            val pref = context.getSharedPreferences("downloadPDF", Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString("Checkout", data.pricePerUnit.toString())
            editor.commit()
        }

        holder.txtServiceName.text = data.serviceName
        // Keeps the first ten characters of cdate; a shorter value throws
        // StringIndexOutOfBoundsException.
        holder.txtDate.text = data.cdate.toString().substring(0, 10)

        if (data.serviceDetails != null) {
            data.serviceDetails?.let { onGetDataServiceDetails(it, holder) }
        } else onGetDataServiceDetails(emptyList(), holder)

        // Each item is added to the download list once, under an increasing index; a row bound
        // again (after scrolling or a data change) keeps the index of its reference number.
        val pref = context.getSharedPreferences("dataTransactionDownload", Context.MODE_PRIVATE)
        // The count of indexed entries is stored as a string and parsed back here.
        var dataSize = pref.getString("dataSize", "0")

        // A reference number seen before returns its stored index; a new one falls back to
        // dataSize, the next free slot.
        val itemIndex = Integer.parseInt(pref.getString("itemIndex${data.reffNo}", dataSize))

        val editor = pref.edit()
        editor.putString("itemDate${itemIndex}", data.cdate.toString().substring(0, 10))
        editor.putString("itemDescription${itemIndex}", data.serviceName)
        editor.putString("itemBillNo${itemIndex}", data.reffNo)
        editor.putString("itemType${itemIndex}", data.type)
        if (data.net.toString() != "null") {
            val debit = setCurrencyFormat(data.net.toString())
            editor.putString("itemAmount${itemIndex}", "Rp. " + setCurrencyFormat(data.net.toString())?.substring(0,debit?.length!!-2) + "-")
        } else {
            val debit = setCurrencyFormat(data.pricePerUnit.toString())
            editor.putString("itemAmount${itemIndex}", "Rp. " + setCurrencyFormat(data.pricePerUnit.toString())?.substring(0,debit?.length!!-2) + "-")
        }

        // The counter advances only for an item not stored before.
        editor.putString("itemIndex${data.reffNo}", itemIndex.toString())
        // With dataSize "3", a new row gets index 3 and the size becomes max(3, 4) = 4; a rebind
        // of the row at index 1 gives max(4, 2) = 4, leaving the size unchanged.
        val newDataSize = maxOf(Integer.parseInt(dataSize), itemIndex + 1)
        Log.e("TAG", "ListDetailGuestServiceAdapter - dataSize: $newDataSize")

        editor.putString("dataSize", newDataSize.toString())
        editor.commit()

    }

    /**
     * An empty list hides the divider and empties the nested list, so a recycled holder keeps
     * nothing of the previous row's details.
     */
    fun onGetDataServiceDetails(data: List<ServiceDetailResponse>, holder: ListViewHolder) {
        if (data.isEmpty()) {
            holder.divider1.visibility = View.GONE
            holder.rvGS2.adapter = null
        } else {
            holder.divider1.visibility = View.VISIBLE
            dataSD = data
            // Each row gets a list of its own, so a later bind leaves earlier rows' details alone.
            listSD = arrayListOf()
            dataSD?.also { listSD.addAll(it) }
            // The nested adapter gets the freshly built list, not the response list itself.
            val listServiceDetailsAdapter = ListServiceDetailsAdapter(listSD)
            holder.rvGS2.adapter = listServiceDetailsAdapter
            listServiceDetailsAdapter.setOnItemClickCallback(object :
                ListServiceDetailsAdapter.OnItemClickCallback {
                override fun onItemClicked(data: ServiceDetailResponse) {

                }
            })
        }
    }


    /**
     * Removes from the list given to the constructor and redraws every row; an index outside 0
     * until size throws IndexOutOfBoundsException.
     */
    fun deleteItem(index: Int) {
        listGS.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Shows a modal "Warning" dialog whose OK button only dismisses it; needs context already set.
     */
    fun dialogError(msg: String) {
        val ad = AlertDialog.Builder(context)
        ad.setTitle("Warning")
        ad.setIcon(R.mipmap.ic_dip)
        ad.setPositiveButton(
            "OK"
        ) { dialog, _ ->
            dialog.dismiss()
        }
        ad.setMessage(msg)
        ad.show()
    }

    /**
     * Same as dialogError but titled "Success".
     */
    fun dialogSuccess(msg: String) {
        val ad = AlertDialog.Builder(context)
        ad.setTitle("Success")
        ad.setIcon(R.mipmap.ic_dip)
        ad.setPositiveButton(
            "OK"
        ) { dialog, _ ->
            dialog.dismiss()
        }
        ad.setMessage(msg)
        ad.show()
    }

    /**
     * Looks up the row's views once per inflated layout, so every later bind reuses them.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtBillNo: TextView = itemView.findViewById(R.id.txtBillNo)
        var txtDate: TextView = itemView.findViewById(R.id.txtDate)
        var txtAmount: TextView = itemView.findViewById(R.id.txtAmount)
        var txtServiceName: TextView = itemView.findViewById(R.id.txtServiceName)
        var rvGS2: RecyclerView = itemView.findViewById(R.id.rvGS2)
        var divider1: RelativeLayout = itemView.findViewById(R.id.divider1)
        var rootGS: LinearLayout = itemView.findViewById(R.id.rootGS)
    }

    /**
     * Receives the clicked guest-service record; an implementation is registered through
     * setOnItemClickCallback.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: GuestServiceResponse)
    }

    /**
     * The amount must parse as a double, so a non-numeric string such as "null" throws
     * NumberFormatException. The pattern groups thousands and always prints two decimals, using
     * the default locale's symbols, so 1500 becomes "1,500.00" in an English locale.
     */
    fun setCurrencyFormat(amount: String): String? {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

}
