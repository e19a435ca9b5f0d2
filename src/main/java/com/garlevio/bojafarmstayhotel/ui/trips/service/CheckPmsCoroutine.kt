package com.garlevio.bojafarmstayhotel.ui.trips.service

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class CheckPmsCoroutine(
    private val fragment: ServiceTripsFragment,
    private val response: Ref.ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        // call API request online service
        withContext(Dispatchers.Main) {
            // no UI preparation before the request
        }
         // The 50,000 ms limit cancels the request silently; on timeout response.element keeps its
         // earlier value.
         withTimeoutOrNull(50 * 1000){
             // The result of checkPmsRequest overwrites the same ref that is passed into it.
             this@CheckPmsCoroutine.response.element = withContext(Dispatchers.IO) {
                 checkPmsRequest(fragment, response)
             }
         }

        withContext(Dispatchers.Main) {
            // This runs after a timeout too, so checkPmsFinish must handle a stale or null
            // response.
            checkPmsFinish(fragment, response)
        }
    }
}
