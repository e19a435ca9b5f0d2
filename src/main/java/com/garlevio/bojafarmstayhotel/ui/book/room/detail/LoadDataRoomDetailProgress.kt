package com.garlevio.bojafarmstayhotel.ui.book.room.detail

internal class LoadDataRoomDetailProgress(private val presenter: RoomDetailPresenter) {
    suspend operator fun invoke() {
        // Skips the showProgress call entirely when the presenter's mView is null.
        presenter.mView?.showProgress()
    }
}
