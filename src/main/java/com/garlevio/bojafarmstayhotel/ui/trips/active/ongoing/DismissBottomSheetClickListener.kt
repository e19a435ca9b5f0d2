/*
 * A click listener that closes the bottom sheet dialog it was built with on any tap, ignoring the
 * clicked view.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissBottomSheetClickListener(val bottomSheetDialog: BottomSheetDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        bottomSheetDialog.dismiss()
    }

}
