/*
 * Shows food request items as RecyclerView rows, each with a category name and a colored status
 * badge. The list passed to the constructor is held directly: getItemCount and onBindViewHolder
 * read it, and deleteItem removes from it. onCreateViewHolder stores the parent's context, which
 * binding, tapping and both dialog helpers rely on, so a view holder must be created before any of
 * them run. Tapping a row saves its order code in shared preferences and then opens
 * DetailRequestActivity.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.myrequest.DataModel
import com.garlevio.bojafarmstayhotel.model.myrequest.ItemModel
import com.garlevio.bojafarmstayhotel.ui.trips.service.myrequest.DetailRequestActivity

class ListItemFoodMyRequestAdapter(val listItemFood: ArrayList<ItemModel>) : RecyclerView.Adapter<ListItemFoodMyRequestAdapter.ListViewHolder>() {

    private val api: ApiService = ApiFactory.apiService
    private lateinit var onItemClickCallback: OnItemClickCallback
    private lateinit var context: Context
    private lateinit var dataModel: List<DataModel>

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    private var listData = ArrayList<DataModel>()

    /**
     * Looks up the three row views once per inflated layout, so binding only sets their contents.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtNameCategori: TextView = itemView.findViewById(R.id.txtNameCategori)
        var status: TextView = itemView.findViewById(R.id.status)
        var llRootItem: LinearLayout = itemView.findViewById(R.id.llRootItem)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val itemFoodMyRequest =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food_my_request, parent, false)
        // The context is overwritten on every inflation; later calls use whichever parent created
        // the most recent holder.
        this.context = parent.context
        return ListViewHolder(itemFoodMyRequest)
    }

    override fun getItemCount(): Int {
        return listItemFood.size
    }

    /**
     * Sets the category text, then picks the badge background, text color and label from the
     * item's status, and finally sets the tap handler.
     */
    override fun onBindViewHolder(holder: ListViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val dataItemModel = listItemFood[position]

        holder.txtNameCategori.text = dataItemModel.kategori

        holder.itemView.setOnClickListener {
            // Reads the holder's current adapter position at tap time rather than the position
            // captured at bind time.
            onItemClickCallback.onItemClicked(listItemFood[holder.adapterPosition])
        }

        // Below API 16 (JELLY_BEAN) the badge uses setBackgroundDrawable; from 16 on it uses the
        // background property.
        val sdk = Build.VERSION.SDK_INT
        // Status matching is exact and case-sensitive on the string form: "cancel", "pending", "on
        // progress" and "Complete" each get their own style. Any other value falls to the final
        // branch and is labelled "Paid"; for example, "complete" in lowercase, or a null status
        // (whose string form is "null").
        if(dataItemModel.status.toString() == "cancel"){
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.status.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.box_cancel_payment) )
            } else {
                holder.status.background =  ContextCompat.getDrawable(context, R.drawable.box_cancel_payment)
            }
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatRed))
            holder.status.text = "Canceled"
        }else if(dataItemModel.status.toString() == "pending"){
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.status.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.box_waiting_payment) )
            } else {
                holder.status.background =  ContextCompat.getDrawable(context, R.drawable.box_waiting_payment)
            }
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.status.text = "Waiting Payment"
        }else if(dataItemModel.status.toString() == "on progress"){
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.status.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.box_onprogres_payment) )
            } else {
                holder.status.background =  ContextCompat.getDrawable(context, R.drawable.box_onprogres_payment)
            }
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatyellow))
            holder.status.text = "On Progress"
        }
        else if(dataItemModel.status.toString() == "Complete"){
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.status.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.box_complete_payment) )
            } else {
                holder.status.background =  ContextCompat.getDrawable(context, R.drawable.box_complete_payment)
            }
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatgreen2))
            holder.status.text = "Complete"
        }
        else{
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                holder.status.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.box_paid) )
            } else {
                holder.status.background =  ContextCompat.getDrawable(context, R.drawable.box_paid)
            }
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.flatgreen2))
            holder.status.text = "Paid"
        }

        // Replaces the callback listener above: a tap opens the request detail screen
        holder.itemView.setOnClickListener {
            // Uses the item captured when this row was bound.
            val myRequestPrefs = context!!.getSharedPreferences("DetailMyRequest", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = myRequestPrefs.edit()
            editor.putString("kodeOrder", dataItemModel.kodeOrder)
            // commit writes synchronously, so the order code is already stored when the activity
            // is started on the next line.
            editor.commit()
            context?.startActivity(Intent(context, DetailRequestActivity::class.java))
        }
    }

    /**
     * The index must be between 0 and size minus 1, or removeAt throws. notifyDataSetChanged then
     * rebinds every visible row, with no removal animation.
     */
    fun deleteItem(index: Int) {
        listItemFood.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Shows a "Warning" dialog with one OK button that only dismisses it; it needs the stored
     * context, so it fails if no holder has been created.
     */
    fun dialogError(msg: String){
        val builder1 = AlertDialog.Builder(context!!)
        builder1.setTitle("Warning")
        builder1.setIcon(R.mipmap.ic_dip)
        builder1.setPositiveButton("OK") { dialog, id ->
            dialog.dismiss()
        }
        builder1.setMessage(msg)
        builder1.show()
    }

    /**
     * Same as dialogError apart from the "Success" title.
     */
    fun dialogSuccess(msg: String){
        val builder1 = AlertDialog.Builder(context!!)
        builder1.setTitle("Success")
        builder1.setIcon(R.mipmap.ic_dip)
        builder1.setPositiveButton("OK") { dialog, id ->
            dialog.dismiss()
        }
        builder1.setMessage(msg)
        builder1.show()
    }

    /**
     * Listener for a tapped row's item; it is assigned through setOnItemClickCallback.
     */
    interface OnItemClickCallback {
        fun onItemClicked(data: ItemModel)
    }

}
