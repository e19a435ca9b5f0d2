/*
 * Builds JSON request bodies from a RoomRequest and voucher codes, sends them through ApiService
 * on a GlobalScope coroutine, and reports progress, errors or results back to the view. Each
 * request method follows the same path: it assembles the JSON on the caller's thread, launches on
 * Dispatchers.IO for the network call, then switches to Dispatchers.Main for every view update.
 * All coroutines share the mView reference, which onDestroy clears. After that, the safe calls on
 * mView turn later UI updates into no-ops. Successful room detail responses go to
 * RoomDetailDataLoader, and successful customer registration continues in registerPhoneNumber.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.content.ContentValues.TAG
import android.util.Log
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService
import com.garlevio.bojafarmstayhotel.model.TokenResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * handling all need from view
 * */
class RoomDetailPresenter(internal var mView: RoomDetailContract.View?) : RoomDetailContract.Presenter {
    /**
     * Taken once from ApiFactory when the presenter is built and shared by all three requests.
     */
    internal val api: ApiService = ApiFactory.apiService


    /**
     * Sends {"session":{...},"payload":{...,"disc":[...]}}. Because org.json's put removes a key
     * when given null, a null session or payload field, such as when room.session is null, leaves
     * that key out of the body.
     */
    override fun loadDataRoomDetail(room: RoomRequest, accessToken: String, voucherDiscCode: String, voucherDiscCode2: String) {
        /**
         * create parent for request session and payload
         * */
        val parent = JSONObject()

        // create request session
        val session = JSONObject().apply {
            put("userId", room.session?.userId)
            put("timestamp", room.session?.timestamp)
        }

        val payload = JSONObject().apply {
            put("roomId", room.payload?.roomId)
            put("startDate", room.payload?.startDate)
            put("endDate", room.payload?.endDate)
            put("guest", room.payload?.guest)
            put("totalRoom", room.payload?.totalRoom)
        }

        // disc request
        val disc = JSONArray().apply {
            // The first entry is always present and falls back to "-" when the first code is
            // empty, while the second is added only when non-empty. For example, ("", "B") gives
            // [{"discCode":"-"},{"discCode":"B"}] and ("A", "") gives [{"discCode":"A"}].
            val discCode1 = JSONObject()
            val discCode2 = JSONObject()
            if (voucherDiscCode.isNotEmpty()) {
                discCode1.put("discCode", voucherDiscCode)
                put(discCode1)
            } else {
                discCode1.put("discCode", "-")
                put(discCode1)
            }
            if (voucherDiscCode2.isNotEmpty()) {
                discCode2.put("discCode", voucherDiscCode2)
                put(discCode2)
            }

        }
        payload.put("disc", disc)

        parent.put("session", session)
        parent.put("payload", payload)

        val body = parent.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Declared outside the coroutine and written inside it. It stays null if the call throws,
        // which sends control into the null-status branch below.
        var response: Response<RoomResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            // show progress
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            // Exceptions are only logged here, and the outcome is decided entirely by the status
            // checks that follow.
            try {
                response = api.loadRoomDetail(accessToken, body)
            } catch (e: Exception) {
                Log.d(TAG, "catch loadRoomAvailable: ${e.message}")
            }
            /**
             * show dialog if response statusCode is null
             * */
            if (response?.body()?.status?.statusCode == null) {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to get room detail. Please try again")
                    mView?.hideProgress()
                }
                // Progress is hidden before this early return because the hideProgress at the end
                // is skipped on this path.
                return@launch
            }
            /**
             * continue show data if response statusCode is not null
             * */
            if (response?.body()?.status?.statusCode == "000") {
                // Only "000" counts as success. The response is wrapped in a Ref.ObjectRef and
                // handed to the loader together with this presenter.
                withContext(Dispatchers.Main) {
                    RoomDetailDataLoader(this@RoomDetailPresenter, Ref.ObjectRef<Response<RoomResponse>?>().apply { element = response }).load()
                }
            } else {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to get room detail. Please try again")
                }
            }
            // Reached after both the success branch and the non-"000" branch, so progress is
            // hidden exactly once on each path.
            withContext(Dispatchers.Main) {
                mView?.hideProgress()
            }
        }
    }

    /**
     * Only the phone number is checked for emptiness, and the other fields are sent as given. This
     * flow shows no progress indicator and sends no access token.
     */
    override fun doRegisterPhoneNumber(fullname: String, phoneNumber: String, email: String, address: String) {
        if (phoneNumber.isNotEmpty()) {
            var response: Response<TokenResponse>? = null
            var isError = false
            val body = JSONObject().apply {
                put("fullname", fullname)
                put("phoneNumber", phoneNumber)
                put("email", email)
                put("address", address)
            }
        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            try {
                response = api.customerData(requestBody)
            } catch (e: Exception) {
                Log.d(TAG, "catch ${e.message}")
                isError = true
            }
            if (response?.body()?.status?.statusCode == null) {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to load token")
                }
                return@launch
            }
            if (response?.body()?.status?.statusCode == "000") {
                withContext(Dispatchers.Main) {
                    // On success the same requestBody is passed on together with fresh, empty Ref
                    // holders.
                    registerPhoneNumber(this@RoomDetailPresenter, Ref.ObjectRef(), requestBody, Ref.BooleanRef())
                }
            } else {
                withContext(Dispatchers.Main) {
                    mView?.dialogError(msg = "Failed to load token")
                }
            }
        }
        } else {
            // An empty phone number skips the network call and only shows the prompt on the main
            // thread.
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Please fill your phone number")
                }
            }
        }
    }





    /**
     * Sends {"session":{...},"payload":{"booking":{...},"voucher":[...],"bookingDetail":{...}}}.
     * The voucher array follows the same "-" fallback rules as the disc array in
     * loadDataRoomDetail, but here it is stored under the key "voucher".
     */
    override fun bookingData(room: RoomRequest, accessToken: String, voucherDiscCode: String, voucherDiscCode2: String) {
        val session = JSONObject().apply {
            put("userId", room.session?.userId)
            put("timestamp", room.session?.timestamp)
        }

        val booking = JSONObject().apply {
            put("orderName", room.payload?.booking?.orderName)
            put("orderEmail", room.payload?.booking?.orderEmail)
            put("orderAddress", room.payload?.booking?.orderAddress)
            put("orderTelp", room.payload?.booking?.orderTelp)
            put("qtyPerson", room.payload?.booking?.qtyPerson)
            put("qtyRoom", room.payload?.booking?.qtyRoom)
            put("checkinDate", room.payload?.booking?.checkinDate)
            put("checkoutDate", room.payload?.booking?.checkoutDate)
            put("total", room.payload?.booking?.total)
        }

        val bookingDetail = JSONObject().apply {
            put("roomId", room.payload?.bookingDetail?.roomId)
            put("price", room.payload?.bookingDetail?.price)
            put("room", room.payload?.bookingDetail?.room)
            put("dataSoc", room.payload?.bookingDetail?.dataSoc)
        }

        val disc = JSONArray().apply {
            val discCode1 = JSONObject()
            val discCode2 = JSONObject()
            if (voucherDiscCode.isNotEmpty()) {
                discCode1.put("discCode", voucherDiscCode)
                put(discCode1)
            } else {
                discCode1.put("discCode", "-")
                put(discCode1)
            }
            if (voucherDiscCode2.isNotEmpty()) {
                discCode2.put("discCode", voucherDiscCode2)
                put(discCode2)
            }

        }

        val payload = JSONObject().apply {
            put("booking", booking)
            put("voucher", disc)
            put("bookingDetail", bookingDetail)
        }

        val body = JSONObject().apply {
            put("session", session)
            put("payload", payload)
        }

        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<RoomResponse>? = null
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            try {
                response = api.BookingData(accessToken, requestBody)
            } catch (e: Exception) {
                Log.d(TAG, "catch loadRoomAvailable: ${e.message}")
            }
            // Calling toString on a null status yields "null", so a thrown call or a missing
            // status fails the "000" check and falls into the error dialog without needing a
            // separate null branch.
            val StatusCode = response?.body()?.status?.statusCode.toString()
            Log.e("TAG","Status Code : $StatusCode")
            if(StatusCode == "000"){
                withContext(Dispatchers.Main) {
                    // The payment page value from the response payload is passed to the view as a
                    // string.
                    mView?.goToPayment(response?.body()?.payload?.webviewPayment.toString())
                }
            }else{
                withContext(Dispatchers.Main) {
                    mView?.dialogError("Failed to get room detail. Please try again")
                }
            }
            // Runs after either branch, so progress is always hidden once the call finishes.
            withContext(Dispatchers.Main) {
                mView?.hideProgress()
            }
        }
    }

    /**
     * The launched coroutines are not cancelled here. Their mView?. calls simply become no-ops
     * once the view is null.
     */
    override fun onDestroy() {
        mView = null
    }
}
