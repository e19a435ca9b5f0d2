package com.garlevio.bojafarmstayhotel.ui.notification.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlevio.bojafarmstayhotel.R

/**
 * The second tab of the notification screen (NotificationFragmentAdapter, position 1).
 */
class MessageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }
}
