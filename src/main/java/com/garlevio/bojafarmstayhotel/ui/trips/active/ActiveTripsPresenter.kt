/*
 * Posts the user's session as JSON to the active-trips endpoint on a background coroutine and
 * routes the reply to the view. Progress is shown on the main thread first, and the call is
 * bounded by a timeout. A "000" status splits the payload into pending, ongoing and upcoming
 * lists, each sent to its own view callback; any other outcome shows an error dialog. onDestroy
 * clears the view so later callbacks do nothing.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active

import android.content.ContentValues.TAG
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

/**
 * The view is a nullable var so onDestroy can drop it; every call on it goes through ?.
 */
class ActiveTripsPresenter(private var mView: ActiveTripsContract.View?) :ActiveTripsContract.Presenter {


    private val api: ApiService = ApiFactory.apiService


    override fun loadActiveTrips(room: RoomRequest, accessToken: String) {

        val session = JSONObject()
        // org.json drops a key whose value is null, so a missing session sends {"session":{}}.
        session.put("userId",  room.session?.userId)
        session.put("timestamp",  room.session?.timestamp)

        val params = JSONObject()
        params.put("session",session)

        val body = params.toString().toRequestBody("application/json".toMediaTypeOrNull())

        GlobalScope.launch(Dispatchers.IO) {
            // Stays null when the call times out or throws.
            var result: Response<RoomResponse>? = null

            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }

            // On timeout the block is cancelled and result keeps its null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    result = api.ActiveTrips(accessToken,body)
                } catch (ex: Exception){
                    Log.d(TAG, "catch loadActiveTrips: ${ex.message}")

                }
            }

            // A null result or status gives the string "null", which fails the check below and
            // shows the error dialog.
            val statusCode = result?.body()?.status?.statusCode.toString()
            Log.e("TAG", "Status Code : $statusCode")

            if (statusCode == "000") {

                withContext(Dispatchers.Main) {
                    val listData = result?.body()?.payload?.bookingPending?.listBookingPending

                    // A missing list only skips its own callback; the other two lists are still
                    // delivered.
                    listData?.let {
                        mView?.onGetDataActiveTrips(it)
                    }
                }

                withContext(Dispatchers.Main) {
                    val listData = result?.body()?.payload?.bookingOngoing?.listBookingOngoing
                    listData?.let {
                        mView?.onGetDataActiveTripsOnGoing(it)
                    }
                }


                withContext(Dispatchers.Main) {
                    val listData = result?.body()?.payload?.bookingUpcoming?.listBookingUpcoming
                    listData?.let {
                        mView?.onGetDataActiveTripsUpComing(it)
                    }
                }


            } else {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to get active trips. Please try again")
                }
            }

        }
    }



    /**
     * A request already in flight keeps running, but its view calls then do nothing.
     */
    override fun onDestroy() {
        mView = null
    }

}
