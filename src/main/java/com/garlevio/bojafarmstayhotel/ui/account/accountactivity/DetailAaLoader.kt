/*
 * Copies a detail response onto the activity when its status code is "000", and otherwise shows an
 * error dialog. The extension reads `response` from DetailAaFetch and writes into `activity`
 * inside a main-thread context, so the caller may be on any dispatcher. Numeric and text fields
 * are set first, then the text views. The transaction list goes to `onGetDataDetailAA` only at the
 * end.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import android.util.Log
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailAaFetch.loadDetailAA() {
    // A missing body or status turns into the string "null" here, so it fails the "000" check and
    // falls to the error branch.
    val statusCode = response?.body()?.status?.statusCode.toString()
    Log.e("TAG", "Status Code : $statusCode")
    if (statusCode == "000") {
        withContext(Dispatchers.Main) {
            // Each non-null guard leaves the activity's earlier value in place when the response
            // omits that field.
            if (response?.body()?.payload?.dataTax?.tax != null) {
                activity.tax = response?.body()?.payload?.dataTax?.tax!!
            }
            if (response?.body()?.payload?.dataTax?.service != null) {
                activity.service = response?.body()?.payload?.dataTax?.service!!
            }
            if (response?.body()?.payload?.dataTax?.gross != null) {
                activity.total = response?.body()?.payload?.dataTax?.gross!!
            }
            if (response?.body()?.payload?.totalDeposite != null) {
                activity.totalDeposite = response?.body()?.payload?.totalDeposite!!
            }
            // The first transaction, if the list holds any, gives the balance, cashier and bill.
            if (response?.body()?.payload?.transaction?.firstOrNull()?.balance != null)
                activity.balance = response?.body()?.payload?.transaction?.firstOrNull()?.balance!!
            if (response?.body()?.payload?.transaction?.firstOrNull()?.cashier != null)
                activity.cashier = response?.body()?.payload?.transaction?.firstOrNull()?.cashier!!
            if (response?.body()?.payload?.transaction?.firstOrNull()?.billNo != null)
                activity.billNo = response?.body()?.payload?.transaction?.firstOrNull()?.billNo!!
            if (response?.body()?.payload?.alamatKantor != null)
                activity.addressCompany = response?.body()?.payload?.alamatKantor!!
            if (response?.body()?.payload?.billHotel != null)
                activity.billHotel = response?.body()?.payload?.billHotel!!
            Log.e("TAG", "DETAIL Total Deposite: ${response?.body()?.payload?.totalDeposite}")
            activity.txtRoomName.text = response?.body()?.payload?.room
            // A missing `poin` shows as "null Points", because `toString()` on null gives "null".
            activity.txtPoint.text = "${response?.body()?.payload?.poin.toString()} Points"
            val price= response?.body()?.payload?.price
            val formattedPrice = activity.setCurrencyFormat(price.toString())
            // The formatted amount loses its last two characters before display
            activity.txtPrice.text = "Rp. ${formattedPrice?.substring(0, formattedPrice.length - 2)}-"
            activity. txtReservationNumber.text = response?.body()?.payload?.reservationNumber
            activity.txtGuestName.text = response?.body()?.payload?.guestName

            // The parse results of this formatter are never displayed; a null or non-matching date
            // gives null instead of stopping before the text fields below are set.
            val dateFormatX = SimpleDateFormat("yyyy-MMM-DD")
            val checkInx = runCatching { dateFormatX.parse(response?.body()?.payload?.checkinDate) }.getOrNull()
            val checkOutx = runCatching { dateFormatX.parse(response?.body()?.payload?.checkoutDate) }.getOrNull()

            val dateFormat = SimpleDateFormat("dd MMMM yyyy")
            val checkIn = response?.body()?.payload?.checkinDate
            val checkOut = response?.body()?.payload?.checkoutDate

            // The dates are shown exactly as the server sent them.
            activity.txtCheckIn.text = checkIn
            activity.txtCheckOut.text = checkOut

            activity.txtPaymentType.text = response?.body()?.payload?.paymentType
            activity.txtAddress.text = response?.body()?.payload?.address

            activity.txtRoomType.text = response?.body()?.payload?.roomType
            activity.txtBedType.text = response?.body()?.payload?.bedType

            activity.txtBuildingName.text = response?.body()?.payload?.buildingName
            activity.txtRoomNumber.text = response?.body()?.payload?.roomNumber

            val rate= response?.body()?.payload?.roomRate
            val roomRate = activity.setCurrencyFormat(rate.toString())
            // The room rate is trimmed and framed the same way as the price above.
            activity.txtRoomRate.text = "Rp. ${roomRate?.substring(0, roomRate.length - 2)}-"

            val dataTransactions = response?.body()?.payload?.transaction
            // The list is passed only after every field and view above has been set. An absent
            // list skips the call, while an empty list is still passed.
            if (dataTransactions != null) {
                activity.onGetDataDetailAA(dataTransactions)
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            // Any code other than "000", including a missing body, only shows this dialog and
            // changes no activity field.
            activity.dialogError("Failed to get detail follio. Please try again")
        }
    }
}
