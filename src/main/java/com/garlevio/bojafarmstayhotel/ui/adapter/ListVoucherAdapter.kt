/*
 * Lists vouchers with their code, a "Discount" value, description and expiry text. It shows one of
 * two icons: orange when the expiry's first two characters equal today's two-digit day of month,
 * blue otherwise. Because only the day is compared, a voucher expiring on the same day of another
 * month is also shown in orange. Taps pass the row's current item to the callback, which must be
 * set before any row is tapped.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.room.PayloadVoucherResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class ListVoucherAdapter(val listVoucher: ArrayList<PayloadVoucherResponse>) : RecyclerView.Adapter<ListVoucherAdapter.ListViewHolder>() {

    /**
     * Reading this before setOnItemClickCallback runs throws UninitializedPropertyAccessException,
     * so a tap on an unset adapter crashes.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher, parent, false)
        return ListViewHolder(view)
    }



    interface OnItemClickCallback {
        fun onItemClicked(data: PayloadVoucherResponse)
    }

    override fun getItemCount(): Int {
        return listVoucher.size
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val data = listVoucher[position]
        holder.txtTitleCode.text = data.discountCode
        holder.txtValue.text = "Discount ${data.value}"
        holder.txtDesc.text = data.desc
        holder.txtExpired.text = data.exp

        val tz: TimeZone = TimeZone.getTimeZone("UTC")
        val c: Calendar = Calendar.getInstance(tz)
        val sdf = SimpleDateFormat("dd")
        // Zero-padded, so day seven reads "07" and compares as text against the expiry prefix.
        val currenttime = sdf.format(c.time)
        // vouchers expiring on today's day of month are highlighted in orange
        val expiredTime = data.exp!!.substring(0, 2)
        // The expiry must be non-null and at least two characters long, otherwise !! or substring
        // throws. For example, "07-…" matches on day "07".
        if (expiredTime == currenttime) {
            // Both icons are set in each branch because holders are recycled, and a reused row
            // would otherwise keep its previous icon.
            holder.imgBlue.visibility = View.GONE
            holder.imgOrange.visibility = View.VISIBLE
        } else {
            holder.imgBlue.visibility = View.VISIBLE
            holder.imgOrange.visibility = View.GONE
        }

        holder.itemView.setOnClickListener{
            onItemClickCallback.onItemClicked(listVoucher[holder.adapterPosition])
        }
    }

    /**
     * Looks up every view once per holder, so binding only assigns values.
     */
    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitleCode: TextView = itemView.findViewById(R.id.txtTitleCode)
        var imgBlue: ImageView = itemView.findViewById(R.id.imgBlue)
        var imgOrange: ImageView = itemView.findViewById(R.id.imgOrange)
        var txtValue: TextView = itemView.findViewById(R.id.txtValue)
        var txtDesc: TextView = itemView.findViewById(R.id.txtDesc)
        var txtExpired: TextView = itemView.findViewById(R.id.txtExpired)
    }

}
