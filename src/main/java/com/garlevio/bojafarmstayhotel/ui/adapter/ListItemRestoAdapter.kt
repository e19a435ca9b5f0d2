/*
 * Lists restaurant menu items in a RecyclerView and keeps the guest's order in the
 * "dataRestoOrder" SharedPreferences file as numbered string keys. On each bind, a row reads the
 * stored order to restore its quantity. The add button appends a new slot at index "dataSize" and
 * raises that count, while the +/- buttons rewrite only the quantity key of the slot captured for
 * that binding. The Context saved in onCreateViewHolder is shared by binding, the preference
 * writes and both dialog helpers, so none of them can run before the first view holder exists. The
 * row count comes from the separate dataSize counter, not from the list's size.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.resto.ItemsResponse
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * listItemResto is indexed by adapter position, so dataSize must stay no larger than its size, or
 * binding a position past the end throws IndexOutOfBoundsException.
 */
class ListItemRestoAdapter(val listItemResto: ArrayList<ItemsResponse>,
                           private var dataSize: Int) : RecyclerView.Adapter<ListItemRestoAdapter.ListViewHolder>() {
    /**
     * Reading this before onCreateViewHolder has run throws UninitializedPropertyAccessException,
     * and that includes the dialog helpers.
     */
    private lateinit var context: Context
    private var onItemClickCallback: OnItemClickCallback? = null

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: ItemsResponse)
    }

    /**
     * Views are looked up once, when a row is inflated from item_food, and the same holder is
     * reused for each later bind.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName : TextView = itemView.findViewById(R.id.txtName)
        var txtPrice : TextView = itemView.findViewById(R.id.txtPrice)
        var iconFood : ImageView = itemView.findViewById(R.id.iconFood)
        var btnAdd : RelativeLayout = itemView.findViewById(R.id.btnAddItem)
        var btnUnavailable : RelativeLayout = itemView.findViewById(R.id.btnUnavailable)
        var btnPlus : RelativeLayout = itemView.findViewById(R.id.btnPlus)
        var txtQty : TextView = itemView.findViewById(R.id.txtQty)
        var btnIncrease : RelativeLayout = itemView.findViewById(R.id.btnIncrease)
        var btnMinus : RelativeLayout = itemView.findViewById(R.id.btnMinus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_food, parent, false)
        val holder = ListViewHolder(view)
        context = parent.context
        return holder
    }

    /**
     * Starts at the constructor value and changes only in deleteItem, independent of how many
     * items the list actually holds.
     */
    override fun getItemCount(): Int {
        return dataSize
    }

    /**
     * Each add click appends one ItemsResponse copy here, in click order, next to the stored
     * preference slot.
     */
    val data: ArrayList<ItemsResponse> = arrayListOf()
    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // dataLengthOrder and qty are locals of this bind call, so the click listeners below share
        // them per binding; a rebind reads them back from the stored order.
        var dataLengthOrder = 0
        var qty = 0
        Log.e("TAG", "SIZE : "+itemCount)
        val categoriRestoData = listItemResto[position]
        holder.txtName.text = categoriRestoData.name
        // A rebind picks up this dish's stored slot and quantity, so the panel and later +/- follow
        // the stored order instead of starting again at zero in slot 0.
        val stored = context.getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
        (0 until stored.getString("dataSize", "0")!!.toInt()).lastOrNull { stored.getString("itemId$it", null) == categoriRestoData.id }?.let {
            dataLengthOrder = it
            qty = stored.getString("itemQuantity$it", "0")!!.toInt()
        }
        holder.btnPlus.visibility = if (qty > 0) View.VISIBLE else View.GONE
        holder.txtQty.text = qty.toString()
        // Only the exact string "AVAILABLE" counts as available; any other value, null included,
        // hides add and shows the unavailable badge.
        if(categoriRestoData.availableStatus == "AVAILABLE"){
            holder.btnAdd.visibility = if (qty > 0) View.INVISIBLE else View.VISIBLE
            holder.btnUnavailable.visibility = View.INVISIBLE
        }else {
            holder.btnAdd.visibility = View.INVISIBLE
            holder.btnUnavailable.visibility = View.VISIBLE
        }

        val idr = setCurrencyFormat(categoriRestoData.price.toString())
        // Drops the two decimal digits but keeps the separator, e.g. "Rp. 10,000.-"
        holder.txtPrice.text = "Rp. ${idr?.substring(0,idr.length-2)}-"

        // Only the first photo URL is loaded; a null or empty list falls back to the bundled
        // placeholder image.
        if (!categoriRestoData.photos.isNullOrEmpty()) {
            Glide.with(holder.itemView.context)
                .load(categoriRestoData.photos!![0])
                .fitCenter()
                .into(holder.iconFood)
        }else {
            holder.iconFood.setImageResource(R.mipmap.example_food)
        }

        // Each click writes a full new slot N, where N is the current dataSize, and then stores
        // N+1. For example, with dataSize "2" the fields go to "itemId2" and the related keys, and
        // dataSize becomes "3".
        holder.btnAdd.setOnClickListener {
            qty++
            var dataLength = 0

            val preferences = context.getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE)
            dataLength = preferences.getString("dataSize", "0")!!.toInt()
            // The same N is kept so that later +/- presses on this binding update the slot just
            // written; it is also stored as "itemIndex".
            dataLengthOrder = preferences.getString("dataSize", "0")!!.toInt()
            Log.e("TAG", "dataLength : "+dataLength)

            val dRestoOrder: ItemsResponse = ItemsResponse()
            dRestoOrder.id           = categoriRestoData.id
            dRestoOrder.price        = categoriRestoData.price
            dRestoOrder.quantity     = qty
            dRestoOrder.specifications = categoriRestoData.specifications
            dRestoOrder.modifiers    = categoriRestoData.modifiers
            dRestoOrder.name         = categoriRestoData.name
            dRestoOrder.tax          = categoriRestoData.tax
            dRestoOrder.service      = categoriRestoData.service
            data.add(dRestoOrder)
            // All slot fields and the new dataSize go through one editor, and commit() writes them
            // synchronously before the panel switches.
            val pref = context.getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE).edit()
            pref.putString("itemId$dataLength", categoriRestoData.id)
            pref.putString("itemPrice$dataLength", categoriRestoData.price.toString())
            pref.putString("itemQuantity$dataLength", qty.toString())
            pref.putString("itemSpecifications$dataLength", categoriRestoData.specifications)
            pref.putString("itemModifiers$dataLength", categoriRestoData.modifiers)
            pref.putString("itemName$dataLength", categoriRestoData.name)
            pref.putString("itemTax$dataLength", categoriRestoData.tax.toString())
            pref.putString("itemTaxId$dataLength", categoriRestoData.taxId.toString())
            pref.putString("itemService$dataLength", categoriRestoData.service.toString())
            pref.putString("itemServiceId$dataLength", categoriRestoData.serviceId.toString())
            pref.putString("itemPhoto$dataLength", categoriRestoData.photos?.firstOrNull())
            pref.putString("itemIndex$dataLength", dataLengthOrder.toString())
            dataLength++
            pref.putString("dataSize", dataLength.toString())
            pref.commit()

            Log.e("TAG", "NAME "+ categoriRestoData.name+" - QTY : "+qty)

            holder.btnAdd.visibility = View.INVISIBLE
            holder.btnPlus.visibility = View.VISIBLE
            holder.txtQty.text = qty.toString()
        }

        // qty is raised and shown even when id, price or name is null; in that case nothing is
        // written to the preferences.
        holder.btnIncrease.setOnClickListener {
            qty++
            if(categoriRestoData.id != null){
                if(categoriRestoData.price != null){
                    if(categoriRestoData.name != null){
                        // Quantity changes update only "itemQuantity" of the slot captured at add
                        // time (dataLengthOrder); the other stored fields stay as written by add,
                        // so null specifications or modifiers do not stop the update.
                        setIncreaseDataRestoOrder(categoriRestoData.id!!, categoriRestoData.price!!, qty, categoriRestoData.specifications, categoriRestoData.modifiers, categoriRestoData.name!!, dataLengthOrder)
                    }
                }
            }
            holder.txtQty.text = qty.toString()
        }

        // At qty 1 the panel swaps back to the add button and 0 is written to the slot. The slot
        // itself and dataSize stay as they are, so a rebind finds a quantity of 0.
        holder.btnMinus.setOnClickListener {
            holder.txtQty.text = categoriRestoData.price.toString()
            if (qty == 1){
                holder.btnAdd.visibility = View.VISIBLE
                holder.btnPlus.visibility = View.INVISIBLE
                holder.txtQty.text = qty.toString()
                qty--
            } else {
                qty--
            }
            holder.txtQty.text = qty.toString()
            if(categoriRestoData.id != null){
                if(categoriRestoData.price != null){
                    if(categoriRestoData.name != null){
                        setIncreaseDataRestoOrder(categoriRestoData.id!!, categoriRestoData.price!!, qty, categoriRestoData.specifications, categoriRestoData.modifiers, categoriRestoData.name!!, dataLengthOrder)
                    }
                }
            }
        }
    }

    /**
     * Overwrites only the quantity key of slot dataLength and commits synchronously. For example,
     * dataLength 2 and qty 3 store "3" under "itemQuantity2".
     */
    fun setIncreaseDataRestoOrder(id: String, price: Int, qty: Int, specifications: String?, modifiers: String?, name: String, dataLength: Int){
        val pref = context.getSharedPreferences("dataRestoOrder", Context.MODE_PRIVATE).edit()
        pref.putString("itemQuantity$dataLength", qty.toString())
        pref.commit()
    }

    /**
     * Removes the item from the backing list and one row from dataSize, and so getItemCount().
     */
    fun deleteItem(index: Int) {
        // An out-of-range index throws here, before dataSize changes. The stored order slots are
        // left untouched, and notifyDataSetChanged rebinds every row.
        listItemResto.removeAt(index)
        dataSize--
        notifyDataSetChanged()
    }

    /**
     * Groups thousands and always keeps two decimals: "10000" gives "10,000.00" and "5" gives
     * "5.00". The separators follow the default locale, and non-numeric input throws
     * NumberFormatException.
     */
    fun setCurrencyFormat(idrTx: String): String? {
        val amount = idrTx.toDouble()
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount)
    }

    /**
     * Shows a "Warning" dialog with a single OK button that only dismisses it.
     */
    fun dialogError(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same as dialogError but with a "Success" title; it also needs context to be set first.
     */
    fun dialogSuccess(msg: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        })
        builder.setMessage(msg)
        builder.show()
    }
}
