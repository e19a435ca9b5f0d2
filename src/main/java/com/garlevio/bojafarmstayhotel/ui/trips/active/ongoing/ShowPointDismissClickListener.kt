/*
 * A click listener that dismisses its alert dialog when tapped, or does nothing if the dialog is
 * null.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.view.View
import androidx.appcompat.app.AlertDialog

class ShowPointDismissClickListener(val alertDialog: AlertDialog?) :View.OnClickListener {
    override fun onClick(view: View?) {
        alertDialog?.dismiss()
    }


}
