package com.garlevio.bojafarmstayhotel.ui.trips.service

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

/**
 * After 50 seconds the call is abandoned and response.element keeps its previous value.
 * showCallWithUs still runs on the main thread and must handle that.
 */
suspend fun ServiceTripsActivity.getCallWithUs(response: Ref.ObjectRef<Response<SaveCallFrontdeskModel>?>, accessToken: String, requestBody: RequestBody){
    withTimeoutOrNull(50000L) {

        response.element = api.saveCallFrontdesk(
            accessToken,requestBody
        )

    }

    withContext(Dispatchers.Main){
        showCallWithUs(response, accessToken, requestBody)
    }
}
