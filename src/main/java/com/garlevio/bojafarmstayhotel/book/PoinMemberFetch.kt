/*
 * Fetches point-member data in two steps: the network call runs under a timeout and fills the
 * shared response holder, then the handler reads that holder on the main thread.
 */
package com.garlevio.bojafarmstayhotel.book

import com.garlevio.bojafarmstayhotel.util.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.RequestBody
import retrofit2.Response

internal suspend fun BookFragment.fetchPoinMember(
        response: Ref.ObjectRef<Response<*>>,
        accessToken: String,
        requestBody: RequestBody
) {
    withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
        requestPoinMember(response, accessToken, requestBody)
    }
    // Runs even after a timeout, so the handler still sees the holder and treats anything lacking
    // status "000" as a failure.
    withContext(Dispatchers.Main) {
        handlePoinMemberResponse(response)
    }
}
