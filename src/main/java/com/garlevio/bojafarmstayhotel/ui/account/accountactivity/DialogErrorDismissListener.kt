/*
 * Closes the dialog whichever button was pressed; one shared instance serves every caller.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import android.content.DialogInterface

internal object DialogErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
