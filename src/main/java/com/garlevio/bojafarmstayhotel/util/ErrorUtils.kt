/*
 * Turns a failed Retrofit response's JSON error body into the app's response models. Both parsers
 * start from false and a fixed message, and they keep those values whenever reading fails.
 */
package com.garlevio.bojafarmstayhotel.util

import com.garlevio.bojafarmstayhotel.model.BaseResponse
import com.garlevio.bojafarmstayhotel.model.BaseResponseList
import org.json.JSONObject
import retrofit2.Response

object ErrorUtils : ErrorUtilsContract() {
    override fun parseErrorList(
        response: Response<BaseResponseList>
    ): BaseResponseList {
        var status = false
        var message = "Unable to parse error"
        try {
            // Reading consumes the body, so it can be parsed only once. A missing body throws here
            // and ends in the catch with the defaults.
            val responseError = response.errorBody()!!.string()
            if (responseError != null) {
                val jsonObject = JSONObject(responseError)
                // status is only taken over once the message has been read as well
                val success = jsonObject.getBoolean("success")
                message = jsonObject.getString("message")
                status = success
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BaseResponseList(
            message,
            status
        )
    }

    override fun parseError(
        response: Response<BaseResponse>
    ): BaseResponse {
        var status = false
        var message = "Unable to parse error"
        try {
            val responseError = response.errorBody()!!.string()
            if (responseError != null) {
                val jsonObject = JSONObject(responseError)
                // status is only taken over once the message has been read as well
                val success = jsonObject.getBoolean("status")
                message = jsonObject.getString("message")
                status = success
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BaseResponse(
            null,
            message,
            status
        )
    }
}
