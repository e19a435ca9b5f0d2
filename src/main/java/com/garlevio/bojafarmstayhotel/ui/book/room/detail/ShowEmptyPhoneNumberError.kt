/*
 * Reports an empty phone number to the presenter's view through onError, switching to the main
 * thread first.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showEmptyPhoneNumberError(presenter: RoomDetailPresenter) {
    withContext(Dispatchers.Main) {
        presenter.mView?.onError(
                "Phone Number is empty")
    }
}
