package com.garlevio.bojafarmstayhotel.data.chat

import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.util.Constants

/**
 * Retrofit client on the chat server, Constants.BASE_URL_CHAT, built on first use.
 */
object ApiChatFactory {
    val apiService: ApiService by lazy { ApiFactory.create(Constants.BASE_URL_CHAT) }
}
