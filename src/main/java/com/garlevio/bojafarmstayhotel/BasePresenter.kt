/*
 * Presenter contract with a single teardown hook, onDestroy, nothing else.
 */
package com.garlevio.bojafarmstayhotel

interface BasePresenter {

    fun onDestroy()
}
