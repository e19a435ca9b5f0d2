package com.garlevio.bojafarmstayhotel.ui.account.updateprofile

import android.content.ContentValues
import android.util.Log

import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.UpdateProfileResponse
import com.garlevio.bojafarmstayhotel.util.Constants

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import okhttp3.RequestBody

import retrofit2.Response

class UpdateProfileNameTask(
        private val presenter: UpdateProfilePresenter,
        private val response: Ref.ObjectRef<Response<UpdateProfileResponse>?>,
        private val accessToken: String,
        private val requestBody: RequestBody,
        private val haveRespon: Ref.BooleanRef,
        private val payload: PayloadResponse
) {
    suspend fun run() {

        coroutineScope {
            withContext(Dispatchers.Main) {
                presenter.showUpdateProgress()
            }

            // After 50 seconds the block is cancelled and gives null: the response is dropped and
            // the result handler below reports the failure and hides the progress.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response.element = presenter.api.updateProfile(accessToken,requestBody)

                    // Set only once the call returns, so any Response, even one with an error
                    // status, counts as a reply.
                    haveRespon.element = true
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        haveRespon.element = false
                        presenter.mView?.hideProgress()
                        presenter.mView?.dialogError("Can't connect to the server. Please try again")
                        Log.d(ContentValues.TAG,"catch updateProfile: ${e.message}")
                    }

                }
            } ?: run { response.element = null; haveRespon.element = true }
            // Results are shown when a reply arrived or the time ran out; connection failures
            // were already reported in catch.
            if(haveRespon.element) {
                withContext(Dispatchers.Main) {
                    presenter.updateNameResult(response.element, payload)
                }
            }
        }
    }
}
