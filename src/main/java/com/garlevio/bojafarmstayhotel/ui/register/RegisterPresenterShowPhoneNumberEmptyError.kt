/*
 * Reports an empty phone number to the view, if one is attached.
 */
package com.garlevio.bojafarmstayhotel.ui.register

internal fun RegisterPresenter.showPhoneNumberEmptyError() {
    mView?.onError("Phone Number is empty")
}
