/*
 * Defines the view–presenter pair for booking history: the presenter is asked to load trips, and
 * the view receives the list or an error message.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.history

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.PayloadResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest

interface HistoryTripsContract {
    interface View:BaseView<Presenter>{
        fun onGetDataActiveTripsHistory(data: List<PayloadResponse>)
        fun dialogError(msg:String)
    }

    interface Presenter:BasePresenter{
        fun loadHistoryTrips(room: RoomRequest, accessToken:String)
    }
}
