/*
 * Any button press dismisses its dialog; a null dialog is simply ignored.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.content.DialogInterface

object DialogSuccessClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
