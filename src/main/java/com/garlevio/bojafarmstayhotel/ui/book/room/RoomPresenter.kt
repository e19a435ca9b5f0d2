/*
 * Requests room availability from the API and reports the outcome to a RoomContract.View.
 * loadRoomAvailable turns a RoomRequest into a nested session/payload JSON body. In a background
 * coroutine it shows progress, calls the service under a timeout, and then branches on the
 * returned status code on the main thread. onDestroy clears the shared view reference, after which
 * every view call is skipped.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room

import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class RoomPresenter(mView: RoomContract.View?) : RoomContract.Presenter {

    /**
     * Nullable and mutable so onDestroy can detach the view; each use goes through a safe call for
     * that reason.
     */
    var mView: RoomContract.View? = mView
    val api: ApiService = ApiFactory.getApiService()

    override fun loadRoomAvailable(room: RoomRequest, accessToken: String) {

        // Null request fields leave their keys out, since JSONObject.put with a null value removes
        // the mapping.
        val session = JSONObject()
        session.put("userId",room.session?.userId)
        session.put("timestamp",room.session?.timestamp)

        val payload = JSONObject()
        payload.put("startDate",room.payload?.startDate)
        payload.put("endDate",room.payload?.endDate)
        payload.put("guest",room.payload?.guest)
        payload.put("totalRoom",room.payload?.totalRoom)

        val params = JSONObject()
        params.put("session",session)
        params.put("payload",payload)

        val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Stays null when the call throws or the timeout expires, which sends the result to the
        // else branch below.
        var response: Response<RoomResponse>? = null

        GlobalScope.launch(Dispatchers.IO){
            withContext(Dispatchers.Main){
                mView?.showProgress()
            }
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT){
                try {
                    response = api.loadRoomAvailable(
                        body
                    )
                }catch (e:Exception){
                    Log.d("ContentValues", "catch loadRoomAvailable: ${e.message}")
                }
            }
            withContext(Dispatchers.Main){
                // A missing body, status or code becomes the string "null" through toString and
                // falls to the error branch.
                when(response?.body()?.status?.statusCode.toString()) {
                    "000" -> { // Success Get Data
                        withContext(Dispatchers.Main) {
                            // If roomAvailable is null the view gets no data, but loading is still
                            // switched off.
                            response?.body()?.payload?.roomAvailable?.let {
                                mView?.onGetDataRoomAvailable(
                                    it
                                )
                            }
                            mView?.loadingOff()
                        }
                    }
                    "001" -> { // Empty Room Availability
                        withContext(Dispatchers.Main) {
                            mView?.setEmptyDataRoomAvailable()
                            mView?.loadingOff()
                        }
                    }
                    else -> { // Error Service, Error API or timeout
                        // Every unmatched code gets this timeout message, including thrown
                        // exceptions and server errors.
                        withContext(Dispatchers.Main) {
                            mView?.setEmptyDataRoomAvailable()
                            mView?.dialogError("Timeouts! Sorry for taking too long data. Please Try again later")
                            mView?.loadingOff()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        mView = null
    }
}
