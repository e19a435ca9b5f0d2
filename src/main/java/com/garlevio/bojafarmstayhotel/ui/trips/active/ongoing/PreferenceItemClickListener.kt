/*
 * An item-click callback for the preference list adapter whose click handler has an empty body, so
 * clicks have no effect.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active.ongoing

import com.garlevio.bojafarmstayhotel.model.room.IncludeResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListPreferenceAdapter

class PreferenceItemClickListener : ListPreferenceAdapter.OnItemClickCallback {
    override fun onItemClicked(data: IncludeResponse) {

    }
}
