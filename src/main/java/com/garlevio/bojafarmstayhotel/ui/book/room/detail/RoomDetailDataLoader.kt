/*
 * Reads a Retrofit room-detail response held in a shared reference and hands its parts to the
 * presenter's view on the main thread. A status code of "000" counts as success. Any other code,
 * including a missing body, shows an error dialog instead. On success, the header data is sent
 * only when the detail, room, image and cancellation policy are all present. Facility, summary,
 * booking detail and voucher list are then each sent on their own whenever they are non-null.
 */
package com.garlevio.bojafarmstayhotel.ui.book.room.detail

import android.util.Log

import com.garlevio.bojafarmstayhotel.model.room.RoomResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * The response is read from response.element each time it is used, so the reference must hold the
 * response before load is called.
 */
class RoomDetailDataLoader(
    private val presenter: RoomDetailPresenter,
    private val response: Ref.ObjectRef<Response<RoomResponse>?>
) {
    suspend fun load() {
        // toString on a null chain gives "null", so a missing body or status goes to the error
        // branch.
        val statusCode = response.element?.body()?.status?.statusCode.toString()
        Log.e("TAG", "Status Code : $statusCode")
        Log.e(
            "TAG",
            "Disc Code : ${response.element?.body()?.payload?.detailRoomAvailable?.listVoucher?.totalDisc}"
        )
        if (statusCode == "000") {
            // Every view call runs on Dispatchers.Main, whatever dispatcher load is called from.
            withContext(Dispatchers.Main) {

                // Any totalDisc other than "0", including a missing one, takes the first branch:
                // the first discList entry's discType, or "-" when there is no list, entry or type.
                val discountType =
                    if (response.element?.body()?.payload?.detailRoomAvailable?.listVoucher?.totalDisc != "0") response.element?.body()?.payload?.detailRoomAvailable?.listVoucher?.discList?.firstOrNull()?.discType ?: "-"
                    else "-"
                val data = response.element
                val detail = data?.body()?.payload?.detailRoomAvailable
                val room = detail?.room
                val image = detail?.image
                val kebijakanPembatalan = detail?.kebijakanPembatalan
                // If any of the four parts is missing, setInitData is skipped but the calls below
                // still run.
                if (detail != null && room != null && image != null && kebijakanPembatalan != null) {
                    presenter.mView?.setInitData(
                        roomName = room.toString(),
                        totalMalam = detail.totalMalam.toString(),
                        totalDisc = data?.body()?.payload?.detailRoomAvailable?.listVoucher?.totalDisc.toString(),
                        totalPrice = detail.totalSocAfterDisc.toString(),
                        totalSoc = detail.totalSoc.toString(),
                        roomInformation = detail.stayInformation.toString(),
                        guest = detail.guest.toString(),
                        room = detail.totalRoom.toString(),
                        roomPrice = detail.bookingDetail?.price.toString(),
                        image = image.toString(),
                        kebijakanCancel = kebijakanPembatalan,
                        canBeCombine = detail.canBeCombine!!,
                        discountType = discountType
                    )
                }


                val facility = detail?.facility
                val summary = detail?.summaryOfCharges
                val dataDetail = detail?.bookingDetail
                val disc = detail?.listVoucher?.discList

                // Each section is sent independently, so a missing one does not block the others.
                if (facility != null) {
                    presenter.mView?.onGetDataFacility(facility)
                }

                if (summary != null) {
                    presenter.mView?.onGetDataSummary(summary)
                }
                if (dataDetail != null) {
                    presenter.mView?.onGetDataBookingDetail(dataDetail)
                }
                if (disc != null) {
                    presenter.mView?.onGetDataVoucher(disc)
                }

            }
        } else {
            withContext(Dispatchers.Main) {
                presenter.mView?.dialogError("Failed to get room detail. Please try again")
            }
        }
    }
}
