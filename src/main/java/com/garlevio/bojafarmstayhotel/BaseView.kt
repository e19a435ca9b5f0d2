/*
 * View contract, generic in presenter type: attach, detach, progress show/hide.
 */
package com.garlevio.bojafarmstayhotel

interface BaseView<T> {

    fun attachPresenter(presenter: T)

    fun detachPresenter()

    fun showProgress()

    fun hideProgress()
}
