package com.garlevio.bojafarmstayhotel.ui.notification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.adapter.NotificationFragmentAdapter
import com.google.android.material.tabs.TabLayout

/**
 * Opened by the bell on the Book tab: two tabs, notifications and messages, over a pager.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)

        // Tabs are added before the adapter is built, because tabCount at that point sets the page
        // count, which is 2 here.
        tabLayout.addTab(tabLayout.newTab().setText("NOTIFICATION"))
        tabLayout.addTab(tabLayout.newTab().setText("MESSAGE"))

        // The adapter is given the tab count, so the pager pages match the tabs by position.
        viewPager.adapter = NotificationFragmentAdapter(this, supportFragmentManager, tabLayout.tabCount)
        // These two listeners keep tabs and pager in step both ways: a swipe selects the tab, and
        // a tab tap moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }
}
