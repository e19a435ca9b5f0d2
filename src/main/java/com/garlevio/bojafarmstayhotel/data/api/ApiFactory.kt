package com.garlevio.bojafarmstayhotel.data.api

import com.garlevio.bojafarmstayhotel.util.Constants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one ApiService of the app, built on first use on Constants.BASE_URL, so a setting made
 * before the first call is honoured.
 */
object ApiFactory {
    @get:JvmName("apiService")
    val apiService: ApiService by lazy { create(Constants.BASE_URL) }

    /** The same instance as [apiService], for the callers that use the getter form. */
    fun getApiService(): ApiService = apiService

    internal fun create(baseUrl: String): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(Constants.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(Constants.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(Constants.REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            // As Retrofit does on a device: Call.enqueue callbacks run on the main thread.
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
    }
}
