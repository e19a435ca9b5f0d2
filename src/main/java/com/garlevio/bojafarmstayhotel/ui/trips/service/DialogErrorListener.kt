/*
 * Shared click listener that only dismisses its dialog, whichever button was pressed.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.DialogInterface

object DialogErrorListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
