/*
 * Shows AccountActivity records in a RecyclerView, one row each with date, period, room, rate and
 * points. The Context is taken from the parent in onCreateViewHolder and reused by the click
 * handler and both dialog helpers, so these work only after a row view exists. Tapping a row
 * stores its id in shared preferences, opens DetailAccountBillsActivity, then notifies the
 * registered callback.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.AccountActivity
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.DetailAccountBillsActivity

import java.util.ArrayList

class ListAccountActivityAdapter(val listAA: ArrayList<AccountActivity>) : RecyclerView.Adapter<ListAccountActivityAdapter.ListViewHolder>() {

    /**
     * Set through setOnItemClickCallback, and must be assigned before any row is tapped, since
     * reading an unset lateinit property throws.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var context: Context

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleDate: TextView = itemView.findViewById(R.id.titleDate)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
        var txtRoom: TextView = itemView.findViewById(R.id.txtRoom)
        var txtRate: TextView = itemView.findViewById(R.id.txtRate)
        var txtPoint: TextView = itemView.findViewById(R.id.txtPoint)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_account_activity, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        Log.e("TAG", "SIZE : " + itemCount)

        val itemAAData = listAA[position]
        holder.titleDate.text = itemAAData.dates
        holder.txtPeriod.text = itemAAData.period
        holder.txtRoom.text = itemAAData.room
        // Values are inserted unchanged, so rate 250000 and poin 5 show as Rp. 250000 and 5
        // Points.
        holder.txtRate.text = "Rp. ${itemAAData.rate}"
        holder.txtPoint.text = "${itemAAData.poin} Points"

        holder.itemView.setOnClickListener {
            // Remember the selected id for the detail screen
            val acctActivityPref = context.getSharedPreferences("detailAccountActivity", Context.MODE_PRIVATE)
            val editPref = acctActivityPref.edit()
            editPref.putString("id", itemAAData.id.toString())
            // commit writes synchronously, so the id is stored before the next line starts the
            // detail screen.
            editPref.commit()

            if (context != null) context.startActivity(Intent(context, DetailAccountBillsActivity::class.java))

            // Reads the row position at tap time rather than the one captured at binding, so it
            // follows moves made after the row was bound.
            onItemClickCallback.onItemClicked(listAA[holder.adapterPosition])
        }
    }

    override fun getItemCount(): Int = listAA.size

    /**
     * Removes from the same list object given to the constructor, and notifyDataSetChanged redraws
     * every row; an index outside 0 until size makes removeAt throw.
     */
    fun deleteItem(index: Int) {
        listAA.removeAt(index)
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: AccountActivity)
    }

    /**
     * Both dialog helpers build an alert on the captured context whose single OK button only
     * dismisses it.
     */
    fun dialogError(msg: String) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Warning")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton("OK") {
            dialog, _ -> dialog.dismiss()
        }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }

    fun dialogSuccess(msg: String) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Success")
        dialogBuilder.setIcon(R.mipmap.ic_dip)
        dialogBuilder.setPositiveButton("OK") {
            dialog, _ -> dialog.dismiss()
        }
        dialogBuilder.setMessage(msg)
        dialogBuilder.show()
    }
}
