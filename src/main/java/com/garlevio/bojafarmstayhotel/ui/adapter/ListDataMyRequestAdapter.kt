/*
 * Shows a list of request rows, each with a date label and a nested list of food items.
 * onCreateViewHolder inflates the row layout and keeps its parent's Context, which
 * onBindViewHolder uses for each nested layout manager and the two dialog methods use to build
 * alerts. onBindViewHolder sets the date, clears the nested adapter and hands the row's item list
 * to onGetItemModel, which copies it into a fresh list for a ListItemFoodMyRequestAdapter.
 * deleteItem removes a row from the list given to the constructor and redraws every row.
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
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.myrequest.DataModel
import com.garlevio.bojafarmstayhotel.model.myrequest.ItemModel

@Suppress("NAME_SHADOWING")
class ListDataMyRequestAdapter(listDataMyRequest : ArrayList<DataModel>) : RecyclerView.Adapter<ListDataMyRequestAdapter.ListViewHolder>() {

    /**
     * Holds the nested food list and the date label found in the data_my_request layout.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rvItemFood: RecyclerView = itemView.findViewById(R.id.rvItemFood)
        var txtPeriod: TextView = itemView.findViewById(R.id.txtPeriod)
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: DataModel)
    }

    /**
     * The item list of the row bound last; each bind gives it a new instance, so the nested
     * adapter of each row keeps its own items.
     */
    private var listData : ArrayList<ItemModel> = arrayListOf()
    /**
     * Holds the caller's own ArrayList rather than a copy, so a deleteItem call also removes the
     * row from the list the caller holds.
     */
    val listDataMyRequest = listDataMyRequest
    private var onItemClickCallback: OnItemClickCallback? = null
    /**
     * Set on each onCreateViewHolder call; dialogError and dialogSuccess need at least one holder
     * created first, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private var dataModel: List<ItemModel>? = null
    private val api: ApiService = ApiFactory.getApiService()

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.data_my_request, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listDataMyRequest.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listDataMyRequest[position]

        with(holder) {
            rvItemFood.setHasFixedSize(true)
            rvItemFood.layoutManager = LinearLayoutManager(context)
            txtPeriod.text = data.date

            // A null or empty item list leaves the nested list without an adapter, so a recycled
            // holder shows none of the previous row's items.
            rvItemFood.adapter = null
            data.item?.let { onGetItemModel(it, holder) }
        }
    }

    /**
     * Throws IndexOutOfBoundsException unless index is in 0 until size; with three rows,
     * deleteItem(1) leaves two and the row at 2 moves to 1, which is why every row is rebound
     * rather than one.
     */
    fun deleteItem(index: Int){
        listDataMyRequest.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * An empty list sets no nested adapter; onBindViewHolder has already cleared it.
     */
    fun onGetItemModel(data: List<ItemModel>, holder: ListViewHolder) {
        if (data.isNotEmpty()) {
            Log.e("TAG", "DATA CATEGORIES : " + data.size)
            // Only the most recent non-empty list bound stays in dataModel.
            dataModel = data

            listData = arrayListOf()
            dataModel?.let { listData.addAll(it) }
            // The nested adapter is given this row's own listData.
            val itemAdapter = ListItemFoodMyRequestAdapter(listData)
            holder.rvItemFood.adapter = itemAdapter
        }
    }

    /**
     * Shows a one-button alert with msg under a Warning title; it differs from dialogSuccess only
     * in its title.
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
