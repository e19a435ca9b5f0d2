/*
 * An item-click callback for the charge summary list adapter whose click handler has an empty
 * body, so clicks have no effect.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListSummaryChargeAdapter

class SummaryItemClickListener:ListSummaryChargeAdapter.OnItemClickCallback {
    override fun onItemClicked(data: SummaryOfChargesResponse) {

    }
}
