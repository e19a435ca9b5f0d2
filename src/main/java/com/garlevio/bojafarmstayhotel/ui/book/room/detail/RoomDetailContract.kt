/*
 * Defines the interfaces through which a room detail screen and its presenter talk: the presenter
 * takes requests carrying room data, an access token and two voucher codes, and answers through
 * the view's callbacks. The view gets setup values, facility, charge and voucher lists, booking
 * detail, messages, and navigation to login, registration or a payment URL.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import com.garlevio.bojafarmstayhotel.BasePresenter
import com.garlevio.bojafarmstayhotel.BaseView
import com.garlevio.bojafarmstayhotel.model.room.BookingDetailResponse
import com.garlevio.bojafarmstayhotel.model.room.DiscListResponse
import com.garlevio.bojafarmstayhotel.model.room.FacilityResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.SummaryOfChargesResponse

interface RoomDetailContract {
    interface View : BaseView<Presenter> {
        /**
         * All thirteen values are non-null Strings, so prices, counts and the image reference
         * reach the view already in text form.
         */
        fun setInitData(
            roomName: String,
            totalMalam: String,
            totalDisc: String,
            totalPrice: String,
            totalSoc: String,
            roomInformation: String,
            guest: String,
            room: String,
            roomPrice: String,
            image: String,
            kebijakanCancel: String,
            canBeCombine: String,
            discountType: String
        )

        /**
         * The facility, summary and voucher callbacks each receive a MutableList rather than a
         * read-only List.
         */
        fun onGetDataFacility(data: MutableList<FacilityResponse>)

        fun onGetDataSummary(data: MutableList<SummaryOfChargesResponse>)

        fun onGetDataVoucher(data: MutableList<DiscListResponse>)

        fun onGetDataBookingDetail(data: BookingDetailResponse)

        fun onError(msg: String)

        fun dialogSukses(msg: String)

        fun dialogError(msg: String)

        fun goToLogin()

        fun goToRegister()

        /**
         * Only this navigation callback carries data: a URL string.
         */
        fun goToPayment(url: String)
    }

    interface Presenter : BasePresenter {

        /**
         * This method and bookingData take the same four parameters; both voucher codes are
         * non-null Strings, passed separately.
         */
        fun loadDataRoomDetail(room: RoomRequest, accessToken: String, voucherDiscCode: String, voucherDiscCode2: String)

        fun bookingData(room: RoomRequest, accessToken: String, voucherDiscCode: String, voucherDiscCode2: String)

        /**
         * Unlike the other two presenter methods, this one takes no room request or access token.
         */
        fun doRegisterPhoneNumber(fullname: String, phoneNumber: String, email: String, address: String)
    }
}
