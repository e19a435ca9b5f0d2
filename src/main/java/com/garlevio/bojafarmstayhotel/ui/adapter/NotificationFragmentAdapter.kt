/*
 * Supplies a tab pager: getCount sets the page count from totalTabs, and getItem builds a fresh
 * fragment for each position the pager asks for.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garlevio.bojafarmstayhotel.ui.notification.message.MessageFragment
import com.garlevio.bojafarmstayhotel.ui.notification.notif.NotifFragment

@Suppress("DEPRECATION")
class NotificationFragmentAdapter(var context: Context, fm: FragmentManager, totalTabs: Int) :
    FragmentPagerAdapter(fm) {

    var totalTabs: Int
    /**
     * Any position past 1 falls back to NotifFragment, so a totalTabs of 3 would show it twice.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> NotifFragment()
            1 -> MessageFragment()
            else -> NotifFragment()
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }

    init {
        this.totalTabs = totalTabs
    }
}
