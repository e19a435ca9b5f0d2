/*
 * Dialog button listener that dismisses the dialog whichever button is pressed.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.content.DialogInterface

object DialogErrorClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
