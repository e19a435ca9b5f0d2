/*
 * Forms the outer level of a nested restaurant menu: each section row holds a RecyclerView whose
 * adapter is a ListCategoriNameRestoAdapter over that section's categories, and that adapter in
 * turn nests the items. Each bind clears the inner adapter, then onGetDataCategori attaches a new
 * one when the section has categories. Section clicks go to the callback registered with
 * setOnItemClickCallback, which must be set before any row is clicked, and the dialog helpers need
 * the context captured when the first row is created.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.resto.CategoriesResponse
import com.garlevio.bojafarmstayhotel.model.resto.SectionResponse

class ListCategoriRestoAdapter(val listCategoriResto: ArrayList<SectionResponse>) : RecyclerView.Adapter<ListCategoriRestoAdapter.ListViewHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder; dialogError and dialogSuccess throw
     * UninitializedPropertyAccessException if called before any row exists.
     */
    private lateinit var context: Context
    /**
     * Overwritten on each bind with a non-empty list, so it holds the categories of the last bound
     * section only.
     */
    private var dataCategori: List<CategoriesResponse>? = null
    private val api: ApiService = ApiFactory.apiService
    private lateinit var onItemClickCallback: OnItemClickCallback

fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback){
    this.onItemClickCallback = onItemClickCallback
}

class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rvFoodItem: RecyclerView = itemView.findViewById(R.id.rvFoodItem)
}

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
    val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_categori_resto,parent,false)
    this.context = parent.context
    return ListViewHolder(view)
}

override fun getItemCount(): Int {
    return listCategoriResto.size
}

override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
    val dataResto= listCategoriResto[position]
    with(holder){
        rvFoodItem.setHasFixedSize(true)
        // A new layout manager per bind replaces the one from the recycled row's earlier binding.
        rvFoodItem.layoutManager = LinearLayoutManager(context)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            //tertentukan layanan yang diklik sesuai dengan posisi klik.
            override fun onClick(view: View) {
                // The position is read when the click happens, so it matches the current list even
                // after deleteItem.
                onItemClickCallback.onItemClicked(listCategoriResto[holder.adapterPosition])
            }

        }
        )

        // aman dari null pointer exception bawaan list; a null or empty list leaves no adapter
        rvFoodItem.adapter = null
        dataResto.categories?.let { onGetDataCategori(it,holder) }

        // This replaces the listener set above, so it is the one left on the row, and it reports
        // the same section.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onItemClickCallback.onItemClicked(listCategoriResto[holder.adapterPosition])
            }

        })
    }
}
/**
 * An empty list attaches nothing, so the row keeps the null adapter set during binding.
 */
fun onGetDataCategori(data: List<CategoriesResponse>, holder: ListViewHolder) {
    if (!data.isEmpty()) {
        Log.e("TAG", "DATA CATEGORIES : ${data.size}")
        dataCategori = data
        // Each row gets its own list of this section's categories.
        val listCategori = ArrayList<CategoriesResponse>()
        dataCategori?.let {
            listCategori.addAll(
                it
            )
        } //callback data untuk nama kategori
        // A new nested adapter for each bind; its own context is set only when it creates its
        // first row.
        val adapter = ListCategoriNameRestoAdapter(listCategori)
        holder.rvFoodItem.adapter = adapter
        // Registering a handler here matters because the nested adapter reads its callback on
        // every category click; the handler is empty, so those clicks are not passed on.
        adapter.setOnItemClickCallback(object :
            ListCategoriNameRestoAdapter.OnItemClickCallback {
            override fun onItemClicked(dataItem: CategoriesResponse) {
            }

        })

    }
}

/**
 * Throws for an index outside 0 until size; for example, removing index 0 from 2 sections leaves
 * 1, and notifyDataSetChanged rebinds every row.
 */
fun deleteItem(index: Int){
    this.listCategoriResto.removeAt(index)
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
 * Same dialog as dialogError except for the title.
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
     * Receives the section of the clicked row.
     */
    fun onItemClicked(data: SectionResponse)
}
}
