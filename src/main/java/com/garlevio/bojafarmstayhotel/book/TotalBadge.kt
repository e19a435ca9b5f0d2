package com.garlevio.bojafarmstayhotel.book

import android.view.View
import android.widget.TextView

/**
 * Shows an unread count on one of the three badges of an icon: none for 0, the small badge for
 * 1 to 9, the wide one for 10 to 99, and the "99+" badge above that.
 */
internal fun showTotalBadge(total: Int, txtTotal: TextView, txtTotalSmall: TextView, txtTotalMax: TextView) {
    txtTotal.visibility = View.GONE
    txtTotalSmall.visibility = View.GONE
    txtTotalMax.visibility = View.GONE
    when {
        total <= 0 -> {}
        total < 10 -> {
            txtTotalSmall.text = total.toString()
            txtTotalSmall.visibility = View.VISIBLE
        }
        total <= 99 -> {
            txtTotal.text = total.toString()
            txtTotal.visibility = View.VISIBLE
        }
        else -> txtTotalMax.visibility = View.VISIBLE
    }
}
