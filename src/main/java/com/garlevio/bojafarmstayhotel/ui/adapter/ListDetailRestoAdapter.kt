/*
 * Shows a restaurant order's food items in a RecyclerView, each row with a name, a formatted
 * price, a quantity and minus/plus buttons. Each bind seeds a local counter from the item's
 * quantity, and the two buttons change that counter. The new value is written to the
 * "dataRestoOrder" SharedPreferences under a key built from the item's index, and then the
 * registered callback is told which item changed. The parent's Context is kept from
 * onCreateViewHolder for the preference writes and the dialogs, so those work only after a row has
 * been created.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.detailresto.ItemDetailRestoResponse
import java.text.DecimalFormat

class ListDetailRestoAdapter(val listDetailItemResto: ArrayList<ItemDetailRestoResponse>) : RecyclerView.Adapter<ListDetailRestoAdapter.ListViewHolder>() {

    /**
     * Assigned in onCreateViewHolder; calling setIncreaseDataRestoOrder or a dialog method before
     * any row exists throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Must be set through setOnItemClickCallback before the first minus or plus tap, or that tap
     * throws.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.detail_item_food, parent, false)
        this.context = parent.context

        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listDetailItemResto.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        Log.e("TAG", "SIZE : $itemCount")
        val itemRestoData = listDetailItemResto[position]
        holder.titleFood.text = itemRestoData.name
        // With a Locale using comma grouping and dot decimals, a price of 25000 becomes
        // "25,000.00" here and "Rp. 25,000.-" on screen.
        val price = setCurrencyFormat(itemRestoData.price.toString());
        // drop the two decimal digits, keeping the separator
        holder.priceFood.text = "Rp. ${price.substring(0, price.length - 2)}-"

        holder.qtyFood.text = itemRestoData.quantity.toString()

        // Throws if quantity is null; this counter is captured by both click listeners, so taps on
        // one row share it until the row is rebound.
        var qty = itemRestoData.quantity!!
        if (itemRestoData != null) {
                Glide.with(holder.itemView.context)
                    .load(itemRestoData.photos)
                    .fitCenter()
                    .into(holder.iconFoodDetail)
        } else {
            holder.iconFoodDetail.setImageResource(R.mipmap.example_food)
        }

        // Lowers the counter but never below 0: 1 or less becomes 0, and 3 becomes 2.
        holder.btnMinusItem.setOnClickListener {
            if (qty <= 1) {
               holder.qtyFood.text = qty.toString()
                qty = 0
            } else {
                 qty-= 1
            }
            holder.qtyFood.text = qty.toString()

            // The new count is persisted only when the item has an index, but the callback below
            // fires either way.
            itemRestoData.index?.let { it1 -> setIncreaseDataRestoOrder(qty, it1) }
            onItemClickCallback.onItemClicked(itemRestoData)
        }

        holder.iconPlusItem.setOnClickListener {
            qty += 1
            itemRestoData.index?.let { it1 -> setIncreaseDataRestoOrder(qty, it1) }

            holder.qtyFood.text = qty.toString()
            onItemClickCallback.onItemClicked(itemRestoData)
        }

    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleFood: TextView = itemView.findViewById(R.id.titleFood)
        var priceFood: TextView = itemView.findViewById(R.id.priceFood)
        var qtyFood: TextView = itemView.findViewById(R.id.qtyFood)
        var iconFoodDetail: ImageView = itemView.findViewById(R.id.iconFoodDetail)
        var btnMinusItem: RelativeLayout = itemView.findViewById(R.id.btnMinusItem)
        var iconPlusItem: RelativeLayout = itemView.findViewById(R.id.iconPlusItem)
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    /**
     * Stores qty as a string under "itemQuantity" plus the index, so index 4 writes
     * "itemQuantity4"; commit() writes synchronously and overwrites any earlier value for that
     * key.
     */
    fun setIncreaseDataRestoOrder(qty: Int, dataLength: Int) {

        val setDataRestoItem: SharedPreferences =
            context.getSharedPreferences("dataRestoOrder", AppCompatActivity.MODE_PRIVATE)
        val editorSetDataRestoItem: SharedPreferences.Editor =
            setDataRestoItem.edit()
        editorSetDataRestoItem.putString("itemQuantity" + dataLength, qty.toString())

        editorSetDataRestoItem.commit()
    }

    /**
     * Throws if index is outside the list; notifyDataSetChanged rebinds every row, which reseeds
     * each counter from its item's quantity.
     */
    fun deleteItem(index: Int) {
        listDetailItemResto.removeAt(index)
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: ItemDetailRestoResponse?)
    }

    /**
     * Builds a one-button alert on the stored context, so it needs a created row first; OK only
     * dismisses it.
     */
    fun dialogError(msg: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton(
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    fun dialogSuccess(msg: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Success")
        dialog.setIcon(R.mipmap.ic_dip)
        dialog.setPositiveButton(
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }

}
