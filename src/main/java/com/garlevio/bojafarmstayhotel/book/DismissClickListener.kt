/*
 * Singleton click listener that closes whichever dialog it is attached to, for any button pressed.
 */
package com.garlevio.bojafarmstayhotel.book

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
