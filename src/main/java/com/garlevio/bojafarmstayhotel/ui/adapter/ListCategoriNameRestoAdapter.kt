/*
 * Shows one row per restaurant category, with the category name above a nested vertical list of
 * that category's items, which onBindViewHolder builds through onGetDataItems. The context
 * captured in onCreateViewHolder is used both for the nested layout managers and for the two
 * dialog helpers, so those dialogs need at least one row created first. A click on a row goes to
 * the callback given to setOnItemClickCallback, which must be set before any click.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.resto.CategoriesResponse
import com.garlevio.bojafarmstayhotel.model.resto.ItemsResponse

class ListCategoriNameRestoAdapter(val listCategoriRestoName: ArrayList<CategoriesResponse>) : RecyclerView.Adapter<ListCategoriNameRestoAdapter.ListViewHolder>() {

    private lateinit var onItemClickCallback: OnItemClickCallback
/**
 * Reassigned from the parent each time a holder is created; dialogError and dialogSuccess read it,
 * so calling them before the first row exists throws UninitializedPropertyAccessException.
 */
private lateinit var context: Context
/**
 * Shared by all rows and overwritten on every bind with a non-empty list, so it holds the items of
 * the last bound row, not of any particular row.
 */
private var dataItem: List<ItemsResponse>? = null

fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback){
    this.onItemClickCallback = onItemClickCallback
}


/**
 * Looks up both views once per holder so rebinding a recycled row does not search the layout
 * again.
 */
class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var txtCategoriName: TextView = itemView.findViewById(R.id.txtCategoriName)
    var rvItemResto: RecyclerView = itemView.findViewById(R.id.rvItemResto)
}

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
    val view: View =LayoutInflater.from(parent.context).inflate(R.layout.item_categori_name_resto,parent,false)
    context = parent.context
    return ListViewHolder(view)
}

override fun getItemCount(): Int {
    return listCategoriRestoName.size
}

override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
    val dataCategoriResto= listCategoriRestoName[position]
    with(holder){
        rvItemResto.setHasFixedSize(true)
        // A fresh layout manager on each bind replaces the one left by the row's previous binding.
        rvItemResto.layoutManager = LinearLayoutManager(context)
        // The position is read when the click happens, so after deleteItem shifts rows the
        // callback gets the category now shown in that row.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //tertentukan layanan yang diklik sesuai dengan posisi klik.
                onItemClickCallback.onItemClicked(listCategoriRestoName[holder.adapterPosition])
            }

        })
        txtCategoriName.setText(dataCategoriResto.name)

        // A null or empty items list leaves the inner RecyclerView without an adapter, so a
        // recycled row shows no items of the category it was bound to before.
        rvItemResto.adapter = null
        dataCategoriResto.items?.let { onGetDataItems(it,holder, position) }


    }
}
/**
 * Only a non-empty list builds a nested adapter; an empty one leaves the adapter cleared by
 * onBindViewHolder. The position argument is not read here.
 */
fun onGetDataItems(data: List<ItemsResponse>, holder: ListViewHolder, position: Int) {
    if (!data.isEmpty()) {
        Log.e("TAG", "DATA ITEM : ${data.size}")
        dataItem = data
        // Each row gets its own list of this row's items.
        val listItem = ArrayList<ItemsResponse>()
        dataItem?.let { listItem.addAll(it) }
        val adapter = ListItemRestoAdapter(listItem, data.size)
        holder.rvItemResto.adapter = adapter
        // The handler is empty, so clicks on single items are not passed on from this level.
        adapter.setOnItemClickCallback(object :
            ListItemRestoAdapter.OnItemClickCallback {
            override fun onItemClicked(dataItemResto: ItemsResponse) {
            }

        })
    }
}
/**
 * An index outside 0 until size throws; for example, with 3 categories, deleteItem(1) leaves 2
 * rows and the former third row becomes the second.
 */
fun deleteItem(index: Int){
    this.listCategoriRestoName.removeAt(index)
    notifyDataSetChanged()
}
fun dialogError(msg: String){
    val builder = AlertDialog.Builder(context)
    //set titel
    builder.setTitle("Warning")
    //set icon
    builder.setIcon(R.mipmap.ic_dip)
    //set yes button
    builder.setPositiveButton("OK", DialogInterface.OnClickListener{
            dialog, which ->

        dialog.dismiss()
    })
    builder.setMessage(msg)

    val alertDialog: AlertDialog = builder.create()
    //show
    alertDialog.show()
}

/**
 * Builds the same dialog as dialogError; only the title differs.
 */
fun dialogSuccess(msg: String){
    val builder = AlertDialog.Builder(context)
    //set titel
    builder.setTitle("Success")
    //set icon
    builder.setIcon(R.mipmap.ic_dip)
    //set yes button
    builder.setPositiveButton("OK", DialogInterface.OnClickListener{
            dialog, which ->

        dialog.dismiss()
    })

    builder.setMessage(msg)

    val alertDialog: AlertDialog = builder.create()
    //show
    alertDialog.show()

}

/**mengintrofeksikan kelas ini sehingga dapat diinisialisasikan instansiasi
di tempat lain by this Adapter*/
interface OnItemClickCallback {
    /**
     * Receives the category of the clicked row.
     */
    fun onItemClicked(data: CategoriesResponse)
}                                   //data untuk nama kategori
}
