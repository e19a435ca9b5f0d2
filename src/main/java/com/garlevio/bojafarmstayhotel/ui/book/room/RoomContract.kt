/*
 * Links the room-availability screen and its presenter. The presenter's loadRoomAvailable takes a
 * RoomRequest and an access token, and the view gets the results through onGetDataRoomAvailable or
 * through the empty-data and error callbacks.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.room.RoomAvailableResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest

interface RoomContract {
    interface View : BaseView<Presenter>{
        fun loadingOff()

        fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>)

        fun onError(msg: String)
        fun setEmptyDataRoomAvailable()
        fun goToDetailRoom(data: RoomAvailableResponse)
        fun dialogError(msg: String)

    }

    interface Presenter: BasePresenter {
        abstract fun loadRoomAvailable(room: RoomRequest, accessToken: String)
    }
}
