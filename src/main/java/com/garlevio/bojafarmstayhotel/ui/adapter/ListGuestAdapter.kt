/*
 * Shows a list of guests, each row with a "GUEST n" label, name, phone, email and address, all
 * read from the shared listGuest. Tapping a row's edit area fills that holder's own bottom sheet
 * with the guest's values. Saving checks the fields in a fixed order and shows the first failure
 * in an alert; if every check passes, it writes the values into the guest object and the row's
 * text views. Tapping the row itself passes the guest at the row's current position to a callback,
 * which must be set first. The alert helpers use the context saved when holders are created.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.service.GuestInformationResponse
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The list is held by reference, so deleteItem and saved edits change the caller's list and its
 * guest objects too.
 */
class ListGuestAdapter(val listGuest: ArrayList<GuestInformationResponse>) :
    RecyclerView.Adapter<ListGuestAdapter.ListViewHolder>() {

    private val api = ApiFactory.apiService

    /**
     * Set in onCreateViewHolder, so a dialog helper called before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * A row tap before setOnItemClickCallback has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtIndextGuest: TextView = itemView.findViewById(R.id.txtIndextGuest)
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtPhoneNumber: TextView = itemView.findViewById(R.id.txtPhoneNumber)
        var txtEmail: TextView = itemView.findViewById(R.id.txtEmail)
        var txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        var rlEdit: RelativeLayout = itemView.findViewById(R.id.rlEdit)

        /**
         * Each holder inflates one sheet view and builds one dialog, and keeps both for every
         * later bind, so each edit overwrites the fields and the save listener left by the
         * previous guest.
         */
        var bottomSheetView = LayoutInflater.from(itemView.context).inflate(
            R.layout.layout_bottom_add_guest,
            itemView.findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
        )
        val bottomSheetDialog = BottomSheetDialog(itemView.context, R.style.BottomSheetDialogTheme)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guest, parent, false)

        // Saved here so dialogError and dialogSuccess can build dialogs with the RecyclerView's
        // context.
        context = parent.context

        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listGuest.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        var guestData = listGuest[position]

        // The label counts from one, so position 0 shows "GUEST 1".
        holder.txtIndextGuest.text = "GUEST ${position + 1}"
        holder.txtName.text = guestData.name
        holder.txtPhoneNumber.text = guestData.noTelp
        holder.txtEmail.text = guestData.email
        holder.txtAddress.text = guestData.address

        // The click handler keeps the guestData of this bind; when a recycled holder is bound
        // again, the handler is replaced with one for the new guest.
        holder.rlEdit.setOnClickListener {
            holder.bottomSheetView.findViewById<TextView>(R.id.txtTitle).text = "EDIT GUEST INFORMATION"
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).setText(guestData.name)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(guestData.noTelp)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).setText(guestData.email)
            holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).setText(guestData.address)

            // Set anew on each open, so a save always applies to the guest whose sheet was opened
            // last.
            holder.bottomSheetView.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                // The checks run in order and stop at the first failure, which shows an alert and
                // focuses that field; the sheet stays open.
                if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString().isEmpty()) {
                    dialogError("Fullname is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString().isEmpty()) {
                    dialogError("Phone Number is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString().isEmpty()) {
                    dialogError("Email is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString().isEmpty()) {
                    dialogError("Address is Empty")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length < 8) {
                    dialogError("Phone Number is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.length > 12) {
                    dialogError("Phone Number is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text).matches()) {
                    dialogError("Email is invalid")
                    holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                } else {
                    // The guest in listGuest takes the sheet's values too, so a rebind or a row
                    // tap sees the edit.
                    guestData.name = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text.toString()
                    guestData.noTelp = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text.toString()
                    guestData.email = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text.toString()
                    guestData.address = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text.toString()
                    // The row's views are set directly, without notifying the adapter, so only
                    // this row is redrawn.
                    holder.txtName.text = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputFullname).text
                    holder.txtPhoneNumber.text = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputPhoneNumber).text
                    holder.txtEmail.text = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputEmail).text
                    holder.txtAddress.text = holder.bottomSheetView.findViewById<EditText>(R.id.txtInputAddress).text

                    // The sheet closes only after every check has passed.
                    holder.bottomSheetDialog.dismiss()
                }
            }
            // The content view is set on every open, before show.
            holder.bottomSheetDialog.setContentView(holder.bottomSheetView)
            holder.bottomSheetDialog.show()
        }

        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time rather than the bound position, so after
            // removals the guest now at that row is passed.
            onItemClickCallback.onItemClicked(listGuest[holder.adapterPosition])
        }
    }

    /**
     * Gets the guest object itself, which also carries any saved edits.
     */
    interface OnItemClickCallback{
        fun onItemClicked(data: GuestInformationResponse)
    }

    /**
     * removeAt throws for an index outside the list; notifyDataSetChanged rebinds every row, so
     * the remaining "GUEST n" labels are renumbered.
     */
    fun deleteItem(index: Int) {
        listGuest.removeAt(index)
        notifyDataSetChanged()
    }

    /**
     * Shows a "Warning" alert whose OK button only dismisses it, so the user goes back to the open
     * sheet.
     */
    fun dialogError(msg : String) {
        //membuat alert dialog baru
        val alertDialogBuilder = AlertDialog.Builder(context)
        //Pengaturan AlertDialog
        alertDialogBuilder.setTitle("Warning")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .setMessage(msg)
            .show()
    }

    /**
     * Same as dialogError but titled "Success".
     */
    fun dialogSuccess(msg : String) {
        //membuat alert dialog baru
        val alertDialogBuilder = AlertDialog.Builder(context)
        //Pengaturan AlertDialog
        alertDialogBuilder.setTitle("Success")
            .setIcon(R.mipmap.ic_dip)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .setMessage(msg)
            .show()
    }

    fun editGuest() {

    }
}
