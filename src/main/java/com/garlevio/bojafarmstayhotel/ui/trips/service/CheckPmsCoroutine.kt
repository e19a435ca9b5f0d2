package com.garlevio.bojafarmstayhotel.ui.trips.service

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class CheckPmsCoroutine(
    private val fragment: ServiceTripsFragment,
    private val response: Ref.ObjectRef<Response<*>?>,
) {
    suspend operator fun invoke() {
        // call API request online service
        withContext(Dispatchers.Main) {
            // no UI preparation before the request
        }
        // checkPMS (ServiceTripsCheckPms.kt) makes the request on its own coroutine with a
        // 50,000 ms limit and applies the result on the main thread, after a timeout too.
        checkPMS(fragment, response)
    }
}
