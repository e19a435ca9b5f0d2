/*
 * Screen that requests a list of posts once in onCreate, writes the HTTP status code to a text
 * view and fills a RecyclerView from the response. The request runs asynchronously, and Retrofit
 * on Android calls back on the main thread, so the callback can touch views directly.
 */
package com.garlevio.bojafarmstayhotel

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.data.api.RetrofitClient
import com.garlevio.bojafarmstayhotel.model.testPostsResponse
import com.garlevio.bojafarmstayhotel.util.testPostsAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class testPostsActivity : AppCompatActivity() {

    /**
     * Backing list handed to the adapter; it is only ever appended to.
     */
    private val list = ArrayList<testPostsResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_posts)

        findViewById<RecyclerView>(R.id.rvPost).setHasFixedSize(true)
        // A layout manager must be set or the RecyclerView lays out nothing.
        findViewById<RecyclerView>(R.id.rvPost).layoutManager = LinearLayoutManager(this)

        RetrofitClient.getInstance().testGetPosts()
            .enqueue(object : Callback<ArrayList<testPostsResponse>> {

                override fun onResponse(
                    call: Call<ArrayList<testPostsResponse>>,
                    response: Response<ArrayList<testPostsResponse>>
                ) {

                    // Any status is shown, including error codes; for non-2xx replies body() is
                    // null and the list stays unchanged.
                    findViewById<TextView>(R.id.tvResponse).text = response.code().toString()
                    response.body()?.let {
                        list.addAll(it)
                    }

                    val adapter = testPostsAdapter(list)
                    findViewById<RecyclerView>(R.id.rvPost).adapter = adapter
                }

                override fun onFailure(call: Call<ArrayList<testPostsResponse>>, t: Throwable) {

                }
            })
    }
}
