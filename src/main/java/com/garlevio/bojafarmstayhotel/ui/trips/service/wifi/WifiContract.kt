/*
 * Defines the two sides of the Wi-Fi screen's MVP exchange: the presenter takes a RoomRequest plus
 * an access token, and the view receives either the resulting list or an error message.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.wifi

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.PayloadWifiResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest

interface WifiContract {
    interface Presenter: BasePresenter {
        fun loadWifi(room: RoomRequest, accessToken: String)
    }
    interface View: BaseView<Presenter> {
        fun onGetDataWifi(data: List<PayloadWifiResponse>)
        fun dialogError(msg: String)
    }
}
