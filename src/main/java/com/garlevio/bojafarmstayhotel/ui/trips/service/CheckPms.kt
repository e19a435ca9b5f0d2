/*
 * Calls api.checkPMS(1) and, on the main thread, hides the room-service rows, header, request
 * tiles and My Request button unless the status description reads "Using PMS".
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service

import android.content.ContentValues.TAG
import android.util.Log
import android.view.View
import com.garlevio.bojafarmstayhotel.model.ResponseChecking
import com.garlevio.bojafarmstayhotel.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

suspend fun ServiceTripsActivity.checkPMS() {
    var pmsResponse: Response<ResponseChecking>? = null

    withContext(Dispatchers.Main) {
    }

    // On timeout the block is cancelled and returns null, leaving pmsResponse null just as a
    // caught exception does.
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        try {
            pmsResponse = api.checkPMS(1)
        } catch (e: Exception) {
            Log.d(TAG, "catch checkPMS: ${e.message}")
        }
    }

    withContext(Dispatchers.Main) {
        val response = pmsResponse?.body()
        val status = response?.status?.statusCode

        Log.e("TAG", "Status Code : $status")
        // Only a "000" status changes the views. A null response becomes "null" and is passed over
        // silently, with no error shown.
        if (status.toString() == "000") {
            // Any other description hides the views, including a missing one read as "null". GONE
            // removes a view from the layout, while INVISIBLE keeps the space of the four request
            // tiles.
            if (response?.status?.statusDesc.toString() != "Using PMS") {
                llRowServices.visibility = View.GONE
                llRow2Services.visibility = View.GONE
                llRow2Facilities.visibility = View.GONE
                rlHeader2.visibility = View.GONE
                rlBedding.visibility = View.INVISIBLE
                rlBath.visibility = View.INVISIBLE
                rlTowel.visibility = View.INVISIBLE
                rlHouseKeeping.visibility = View.INVISIBLE
                titleRoomServices.visibility = View.GONE
                btnMyRequest.visibility = View.GONE
            }
            Log.e("TAG", "checkPMS - Status Desc : ${response?.status?.statusDesc}")
        }
    }
}
