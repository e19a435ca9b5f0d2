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
import com.garlevio.bojafarmstayhotel.model.myrequest.PayloadMyRequestResponse

/**
 * Shows one row per entry of listMyRequest, each holding a room number and a nested list of its
 * requests. dataSize is stored but never read here.
 */
class ListMyRequestAdapter(val listMyRequest : ArrayList<PayloadMyRequestResponse>, private val dataSize : Int) :
    RecyclerView.Adapter<ListMyRequestAdapter.ListViewHolder>() {

    /**
     * Must be set through setOnItemClickCallback before use. The field is never read in this
     * class, so an unset callback causes no failure here.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback
    /**
     * Assigned in onCreateViewHolder, so dialogError and dialogSuccess throw if called before any
     * row has been created.
     */
    private lateinit var context : Context
    private val api : ApiService = ApiFactory.apiService
    /**
     * The list of the row bound last. Each bind gives it a new instance, so each nested adapter
     * keeps its own row's requests.
     */
    private var listData =
        ArrayList<DataModel>()
    private var dataModel : List<DataModel>? = null
    interface OnItemClickCallback {
        fun onItemClicked(data : PayloadMyRequestResponse)
    }

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtRoomNumber: TextView = itemView.findViewById(R.id.txtRoomNumber)
        var rvDataMyRequest: RecyclerView = itemView.findViewById(R.id.rvDataMyRequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_request, parent, false)
        context = parent.context
        return ListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {

        val roomRequest = listMyRequest[position]

        holder.rvDataMyRequest.setHasFixedSize(false)
        holder.rvDataMyRequest.layoutManager = LinearLayoutManager(context)
        holder.txtRoomNumber.text = roomRequest.roomNumber

        // A null or empty data list leaves the nested RecyclerView without an adapter, so a
        // recycled row shows no requests of the room it was bound to before.
        holder.rvDataMyRequest.adapter = null
        roomRequest.data?.let { onGetDataModel(it, holder) }
    }

    /**
     * An empty list sets no nested adapter; onBindViewHolder has already cleared it.
     */
    fun onGetDataModel(data : List<DataModel>, holder : ListViewHolder){
        if (data.isNotEmpty()){
            Log.e("TAG", "DATA CATEGORIES : " + data.size)
            dataModel = data
            // A new list per row: the list already handed to another row's nested adapter stays
            // as it is.
            listData = ArrayList()
            dataModel?.let { listData.addAll(it) }
            val adapter = ListDataMyRequestAdapter(listData)
            holder.rvDataMyRequest.adapter = adapter
        }
    }

    override fun getItemCount(): Int {
        Log.e("TAG", "DATA GET ITEM LIST MY REQUST : " + listMyRequest.size)
        return listMyRequest.size
    }

    fun deleteItem(index: Int) {
        listMyRequest.removeAt(index)
        // Refreshes every row rather than one removal. An index outside 0 until size throws
        // IndexOutOfBoundsException.
        notifyDataSetChanged()
    }

    fun dialogError(msg : String){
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
