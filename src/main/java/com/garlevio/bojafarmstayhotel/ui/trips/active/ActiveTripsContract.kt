/*
 * Defines how the active-trips screen and its presenter talk: the view asks for trips with a
 * request and access token, and the presenter answers with an error message or one list per
 * booking group.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.active

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.service.ListBookingOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingPendingResponse
import com.garlevio.bojafarmstayhotel.model.service.ListBookingUpComingResponse

interface ActiveTripsContract {

    interface Presenter : BasePresenter {
        fun loadActiveTrips(room: RoomRequest, accessToken: String)
    }

    /**
     * Each booking group has its own callback, so every section is filled independently of the
     * others.
     */
    interface View : BaseView<Presenter>{
        fun dialogError(msg: String)
        fun onGetDataActiveTrips(data: List<ListBookingPendingResponse>)
        fun onGetDataActiveTripsOnGoing(data: List<ListBookingOnGoingResponse>)
        fun onGetDataActiveTripsUpComing(data: List<ListBookingUpComingResponse>)
    }
}
