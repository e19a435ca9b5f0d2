/*
 * Dismisses the dialog it is attached to when any of its buttons is clicked.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.DialogInterface

object DialogErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
