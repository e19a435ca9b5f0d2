/*
 * Shows post responses in a RecyclerView. Each row inflates item_post, and onBindViewHolder hands
 * list[position] to bind, which writes the post as one block of text.
 */
package com.garlevio.bojafarmstayhotel.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.model.testPostsResponse

/**
 * The adapter keeps the caller's list rather than a copy, so later changes to it need a notify
 * call before the rows update.
 */
class testPostsAdapter(
    private val list: ArrayList<testPostsResponse>
) : RecyclerView.Adapter<testPostsAdapter.testPostViewHolder>() {

    inner class testPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(response: testPostsResponse) = with(itemView) {
            // For id 1, title A and content B, this gives id: 1, then title: A, a blank line, and
            // CATATAN: B.
            val output = "id: ${response.id}\ntitle: ${response.title}\n\nCATATAN: ${response.content}"
            val tv = itemView.findViewById<TextView>(R.id.tvText)
            tv.text = output
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): testPostViewHolder =
        testPostViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
        )

    override fun onBindViewHolder(holder: testPostViewHolder, position: Int) {
        val data = list[position]
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return list.size
     }


}
