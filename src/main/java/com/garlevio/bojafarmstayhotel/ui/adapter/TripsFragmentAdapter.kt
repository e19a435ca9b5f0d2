/*
 * Supplies the trips tab pager: getCount gives the page count set by the caller's totalTabs, and
 * getItem builds a new fragment for each position the pager requests, in the order active,
 * service, history.
 */
package com.garlevio.bojafarmstayhotel.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garlevio.bojafarmstayhotel.ui.trips.active.ActiveTripsFragment
import com.garlevio.bojafarmstayhotel.ui.trips.history.HistoryTripsFragment
import com.garlevio.bojafarmstayhotel.ui.trips.service.ServiceTripsFragment

@Suppress("DEPRECATION")
class TripsFragmentAdapter(var context: Context, fm: FragmentManager, totalTabs: Int) :
    FragmentPagerAdapter(fm) {

    var totalTabs: Int
    /**
     * Positions past 2 fall back to ServiceTripsFragment, so it repeats if totalTabs exceeds 3.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ActiveTripsFragment()
            1 -> ServiceTripsFragment()
            2 -> HistoryTripsFragment()
            else -> ServiceTripsFragment()
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }

    init {
        this.totalTabs = totalTabs
    }
}
