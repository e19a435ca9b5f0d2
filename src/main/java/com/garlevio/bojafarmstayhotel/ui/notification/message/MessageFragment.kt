package com.garlevio.bojafarmstayhotel.ui.notification.message

import com.garlevio.bojafarmstayhotel.model.notifications.PayloadNotification
import com.garlevio.bojafarmstayhotel.ui.notification.notif.NotifFragment

/**
 * The second tab of the notification screen (NotificationFragmentAdapter, position 1): the
 * guest's notifications that open the chat, i.e. every payload category that the splash screen
 * and the messaging service do not route to MainActivity (1, 2, 6, 8, 10) or MyRequestActivity (3-5).
 */
class MessageFragment : NotifFragment() {

    override fun onGetDataNotif(data: List<PayloadNotification>) {
        // Categories are compared as strings; a category outside the list, or a null one, is kept.
        super.onGetDataNotif(data.filter { it.category !in listOf("1", "2", "3", "4", "5", "6", "8", "10") })
    }
}
