/*
 * Shows a list of available rooms in a RecyclerView, inflating item_room_data for each
 * RoomAvailableResponse. onBindViewHolder formats the prices with setCurrencyFormat and splits the
 * room string into a name and a price. It loads the image with Glide and switches the sale, promo,
 * no-promo and free-night panels from bigSale, discCode and typeDisc. A tap on a row goes to the
 * callback stored by setOnItemClickCallback, which must be set before the first click.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.RoomAvailableResponse

import java.text.DecimalFormat
import java.util.ArrayList

class ListRoomAvailableAdapter (val listRoomAvailable: ArrayList<RoomAvailableResponse>) : RecyclerView.Adapter<ListRoomAvailableAdapter.ListViewHolder>() {
    private lateinit var context: Context
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtPriceRoom: TextView = itemView.findViewById(R.id.txtPriceRoom)
        var txtBigSale: TextView = itemView.findViewById(R.id.txtBigSale)
        var txtPriceNormal: TextView = itemView.findViewById(R.id.txtPriceNormal)
        var txtPriceDiscount: TextView = itemView.findViewById(R.id.txtPriceDiscount)
        var txtPriceDiscount2: TextView = itemView.findViewById(R.id.txtPriceDiscount2)
        var txtPriceDiscount3: TextView = itemView.findViewById(R.id.txtPriceDiscount3)
        var txtUpTo: TextView = itemView.findViewById(R.id.txtUpTo)
        var txtOFF: TextView = itemView.findViewById(R.id.txtOFF)
        var txtRoomName: TextView = itemView.findViewById(R.id.txtRoomName)
        var rlBigSale: RelativeLayout = itemView.findViewById(R.id.rlBigSale)
        var txtStockRoom: TextView = itemView.findViewById(R.id.txtStockRoom)
        var rlBackgroundRoomImage: ImageView = itemView.findViewById(R.id.rlBackgroundRoomImage)
        var rlNoPromo: RelativeLayout = itemView.findViewById(R.id.rlNoPromo)
        var rlPromo: RelativeLayout = itemView.findViewById(R.id.rlPromo)
        var rlBigSalePercantage: RelativeLayout = itemView.findViewById(R.id.rlBigSalePercantage)
        var rlPromoNight: RelativeLayout = itemView.findViewById(R.id.rlPromoNight)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_room_data, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listRoomAvailable.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listRoomAvailable[position]

        // setCurrencyFormat always ends in two decimals, so substring(0, length-2) below drops
        // them and keeps the separator. For example, "1,500,000.00" becomes "Rp. 1,500,000.-".
        val sPrice = setCurrencyFormat(data.price.toString())
        val sAfterPrice = setCurrencyFormat(data.priceAfterDisc.toString())



        holder.txtStockRoom.setText(data.stock.toString()+" Room Left")
        holder.txtBigSale.setText(data.typeDisc)
        holder.txtPriceNormal.setText("Rp. "+sPrice?.substring(0,sPrice!!.length-2)+"-")
        holder.txtPriceDiscount2.setText("Rp. "+sPrice?.substring(0,sPrice!!.length-2)+"-")
        holder.txtPriceDiscount3.setText("Rp. "+sPrice?.substring(0,sPrice!!.length-2)+"-")
        holder.txtPriceDiscount.setText("Rp. "+sAfterPrice?.substring(0,sAfterPrice!!.length-2)+"-")

        // bigSale is compared through its string form, and the !! throws if it is null.
        if (data.bigSale!!.toString().equals("true")){
            holder.rlBigSale.visibility = View.VISIBLE
        }else{
            holder.rlBigSale.visibility = View.GONE
        }

        // A discCode of "-" means no promo code. The typeDisc night branch further down can still
        // override these visibilities, so this block must stay before it.
        if (data.discCode.equals("-")){
            holder.rlPromo.visibility = View.GONE
            holder.rlNoPromo.visibility = View.VISIBLE
            holder.rlBigSalePercantage.visibility = View.GONE
            holder.rlPromoNight.visibility = View.GONE
        }else{
            holder.rlPromo.visibility = View.VISIBLE
            holder.rlNoPromo.visibility = View.GONE
            holder.rlBigSalePercantage.visibility = View.VISIBLE
            holder.rlPromoNight.visibility = View.GONE
        }


        // room holds the name and the price separated by " - "
        val lastIndex = data.room?.length
        // The name ends one character before the first "-" and the price starts two characters
        // after it. For example, "Deluxe - 500K" gives sp=7, so the name is "Deluxe" and the price
        // is "500K". A room string without "-" makes indexOf return -1, and substring then throws.
        val sp = data.room?.indexOf("-")

        holder.txtPriceRoom.setText(lastIndex?.let { data.room?.substring(sp!!.plus(2), it) })
        holder.txtRoomName.setText(data.room?.substring(0, sp!!.minus(1)))

        if (data!= null) {
            Glide.with(holder.itemView.context)
                .load(data?.image)
                .fitCenter()
                .into(holder.rlBackgroundRoomImage)
        }else{
            holder.rlBackgroundRoomImage.setImageResource(R.mipmap.example_room)
        }

        // A typeDisc containing "Rp" clears the up-to and off labels and labels the badge "SALE".
        if((data.typeDisc!!.contains("Rp"))){
            holder.txtOFF.text = ""
            holder.txtUpTo.text = ""
            holder.txtBigSale.text = "SALE"

        }else if (data.typeDisc!!.contains("Nights") || data.typeDisc!!.contains("Night") ){
            // disc must be an integer string, or parseInt throws NumberFormatException. A value
            // above 1 picks the plural label.
            if (Integer.parseInt(data.disc!!) > 1){
                holder.txtOFF.text = "Nights"
            }else{
                holder.txtOFF.text = "Night"
            }
            holder.txtUpTo.text ="FREE"
            holder.txtBigSale.text = data.disc
            // This hides both price panels and shows only the night panel, replacing what the
            // discCode check chose.
            holder.rlPromo.visibility = View.GONE
            holder.rlNoPromo.visibility = View.GONE
            holder.rlPromoNight.visibility = View.VISIBLE

        }

        // adapterPosition is read at click time, so the callback gets the item the row currently
        // shows, not the one it was first bound to.
        holder.itemView.setOnClickListener { onItemClickCallback.onItemClicked(listRoomAvailable[holder.adapterPosition]) }

    }


    fun setCurrencyFormat(amount: String): String? {
        val decimalFormat = DecimalFormat("###,###,##0.00")
        return decimalFormat.format(amount.toDouble())
    }

    /**
     * Because this field is lateinit, a row click before setOnItemClickCallback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    interface OnItemClickCallback {
        fun onItemClicked(data: RoomAvailableResponse)
    }

}
