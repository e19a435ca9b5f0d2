package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.ContentValues.TAG
import android.util.Log

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.RequestBody

import retrofit2.Response

suspend fun loadDataRoomDetail(presenter: RoomDetailPresenter, response: Ref.ObjectRef<Response<Data>?>, accessToken: String, requestBody: RequestBody) {
    withContext(Dispatchers.Main) {
        loadDataRoomDetailStep1(presenter, response, accessToken, requestBody)
    }

    withTimeoutOrNull(50000L) {
        try {
            response.element = presenter.api.loadRoomDetail(accessToken, requestBody)
        } catch (e: Exception) {
            Log.d(TAG, "catch loadRoomAvailable: ${e.message}")
        }
    }

    withContext(Dispatchers.Main) {
        loadDataRoomDetailStep2(presenter,response,accessToken,requestBody)
    }
}
