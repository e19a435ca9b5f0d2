package com.garlevio.bojafarmstayhotel.data.api

/**
 * Entry point of the test-posts screen; hands out the app's ApiService (testGetPosts).
 */
object RetrofitClient {
    fun getInstance(): ApiService = ApiFactory.apiService
}
