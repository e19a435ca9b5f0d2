/*
 * Implements the transaction list adapter's item-click callback with a stateless handler that
 * keeps no data between clicks.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import com.garlevio.bojafarmstayhotel.model.room.TransactionDetailAAResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListDetailAATransactionAdapter

class OnDetailAATransactionClick : ListDetailAATransactionAdapter.OnItemClickCallback {
    // Clicks on transaction items are ignored.
    override fun onItemClicked(data: TransactionDetailAAResponse) {
    }
}
