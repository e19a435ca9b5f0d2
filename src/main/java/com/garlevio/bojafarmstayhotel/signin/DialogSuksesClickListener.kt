/*
 * Dismisses the dialog on any button click, doing nothing when it is null.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.DialogInterface

object DialogSuksesClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
