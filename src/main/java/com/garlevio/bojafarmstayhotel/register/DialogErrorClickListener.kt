/*
 * Click handler for dialog buttons that only dismisses the dialog.
 */
package com.garlevio.bojafarmstayhotel.register

import android.content.DialogInterface

object DialogErrorClickListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()

    }
}
