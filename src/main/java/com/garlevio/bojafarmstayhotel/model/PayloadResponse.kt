/*
 * Holds the decoded payload of the app's server responses as one flat Gson-mapped object, with
 * each property bound to a JSON key through @SerializedName. Different calls fill different
 * subsets, such as theme and splash texts, login and profile data, booking lists, room and
 * discount details, and payment links, so callers read only the fields their call returns. @Expose
 * marks each property for Gson setups that serialize only exposed fields. Keys missing from a
 * response keep the initializer values below, while a key sent as JSON null overwrites them with
 * null.
 */
package com.garlevio.bojafarmstayhotel.model

import com.garlevio.bojafarmstayhotel.model.login.MyProfileResponse
import com.garlevio.bojafarmstayhotel.model.login.UserLoginResponse
import com.garlevio.bojafarmstayhotel.model.room.AccountActivity
import com.garlevio.bojafarmstayhotel.model.room.BookingDetailResponse
import com.garlevio.bojafarmstayhotel.model.room.BookingResponse
import com.garlevio.bojafarmstayhotel.model.room.DiscountResponse
import com.garlevio.bojafarmstayhotel.model.room.FacilityResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomAvailableResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomDetailResponse
import com.garlevio.bojafarmstayhotel.model.room.TransactionDetailAAResponse
import com.garlevio.bojafarmstayhotel.model.service.BookingOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.BookingPendingResponse
import com.garlevio.bojafarmstayhotel.model.service.BookingUpComingResponse
import com.garlevio.bojafarmstayhotel.model.service.DataTaxResponse
import com.garlevio.bojafarmstayhotel.model.service.GuestInformationResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson creates this class through its no-arg constructor, so the initializers run first and only
 * keys present in the JSON replace them.
 */
class PayloadResponse {
    /**
     * Stays null when the response has no facility key, so callers must null-check before
     * iterating.
     */
    @SerializedName("facility")
    @Expose
    var facility: ArrayList<FacilityResponse>? = null

    @SerializedName("bookingPending")
    @Expose
    var bookingPending: BookingPendingResponse? = null

    @SerializedName("bookingOngoing")
    @Expose
    var bookingOngoing: BookingOnGoingResponse? = null

    @SerializedName("period")
    @Expose
    var period: String? = null

    @SerializedName("paymentType")
    @Expose
    var paymentType: String? = null

    @SerializedName("dataTax")
    @Expose
    var dataTax: DataTaxResponse? = null

    /**
     * Like the other lists here, this is null rather than empty when the key is absent.
     */
    @SerializedName("roomAvailable")
    @Expose
    var roomAvailable: ArrayList<RoomAvailableResponse>? = null

    @SerializedName("booking")
    @Expose
    var booking: BookingResponse? = null

    @SerializedName("checkoutDate")
    @Expose
    var checkoutDate: String? = null

    /**
     * The default is the four-letter text "null", not a Kotlin null, so a null check passes on a
     * response that lacks this key; comparing with the string "null" is what detects absence.
     */
    @SerializedName("billHotel")
    @Expose
    var billHotel: String? = "null"

    @SerializedName("hotelId")
    @Expose
    var hotelId: String? = ""

    @SerializedName("img")
    @Expose
    var img: String? = null

    /**
     * The splash, home and sign-up text and image fields default to an empty string, so views
     * bound to them get blank text instead of null when the key is missing.
     */
    @SerializedName("splashScreen")
    @Expose
    var splashScreen: String? = ""

    @SerializedName("disc")
    @Expose
    var disc: ArrayList<DiscountResponse>? = null

    @SerializedName("accountActivity")
    @Expose
    var accountActivity: ArrayList<AccountActivity>? = null

    @SerializedName("homeBg")
    @Expose
    var homeBg: String? = ""

    @SerializedName("homeTitle")
    @Expose
    var homeTitle: String? = ""

    @SerializedName("splashScreenSubtitle")
    @Expose
    var splashScreenSubtitle: String? = ""

    @SerializedName("splashScrenDescription")
    @Expose
    var splashScrenDescription: String? = ""

    @SerializedName("signupBgImg")
    @Expose
    var signupBgImg: String? = ""

    /**
     * Held as the raw string from the response; no parsing into a color happens here, and the
     * empty default is not a usable color value.
     */
    @SerializedName("colorPrimary")
    @Expose
    var colorPrimary: String? = ""

    @SerializedName("colorAccent")
    @Expose
    var colorAccent: String? = ""

    @SerializedName("homeSubtitle")
    @Expose
    var homeSubtitle: String? = ""

    @SerializedName("signInBanner")
    @Expose
    var signInBanner: String? = ""

    @SerializedName("splashScreenTitle")
    @Expose
    var splashScreenTitle: String? = ""

    @SerializedName("registerBg")
    @Expose
    var registerBg: String? = ""

    @SerializedName("otpBg")
    @Expose
    var otpBg: String? = ""

    @SerializedName("myProfile")
    @Expose
    var myProfile: MyProfileResponse? = null

    @SerializedName("userLogin")
    @Expose
    var userLogin: UserLoginResponse? = null

    @SerializedName("reservationDate")
    @Expose
    var reservationDate: String? = null

    /**
     * Decodes to guest information entries under the generic key "data".
     */
    @SerializedName("data")
    @Expose
    var data: ArrayList<GuestInformationResponse>? = null

    /**
     * Defaults to the text "null", as billHotel does, rather than to a Kotlin null.
     */
    @SerializedName("discSebelumnya")
    @Expose
    var discSebelumnya: String? = "null"

    @SerializedName("url")
    @Expose
    var url: String? = ""

    @SerializedName("transaction")
    @Expose
    var transaction: ArrayList<TransactionDetailAAResponse>? = null

    @SerializedName("noTelp")
    @Expose
    var noTelp: String? = ""

    @SerializedName("startDate")
    @Expose
    var startDate: String? = null

    @SerializedName("bookingUpcoming")
    @Expose
    var bookingUpcoming: BookingUpComingResponse? = null

    @SerializedName("roomNumber")
    @Expose
    var roomNumber: String? = null

    /**
     * The guest, totalRoom and jmlNotif counters default to 1 while the night and point counters
     * below default to 0, so a response missing one of these keys still reports one.
     */
    @SerializedName("guest")
    @Expose
    var guest: Int? = 1

    @SerializedName("totalRoom")
    @Expose
    var totalRoom: Int? = 1

    @SerializedName("jmlNotif")
    @Expose
    var jmlNotif: Int? = 1

    /**
     * Defaults to 0, so a missing key reads as no nights rather than null.
     */
    @SerializedName("historyNight")
    @Expose
    var historyNight: Int? = 0

    @SerializedName("nightThisYear")
    @Expose
    var nightThisYear: Int? = 0

    @SerializedName("totalPoin")
    @Expose
    var totalPoin: Int? = 0

    @SerializedName("type")
    @Expose
    var type: String? = ""

    @SerializedName("address")
    @Expose
    var address: String? = ""

    @SerializedName("roomType")
    @Expose
    var roomType: String? = ""

    @SerializedName("bedType")
    @Expose
    var bedType: String? = ""

    @SerializedName("buildingName")
    @Expose
    var buildingName: String? = ""

    /**
     * roomRate and price are decoded as Int, while totalPriceSoc, priceAfterDisc and totalDeposite
     * are strings, so any arithmetic across them needs a conversion first.
     */
    @SerializedName("roomRate")
    @Expose
    var roomRate: Int? = 0

    @SerializedName("birthdayPlace")
    @Expose
    var birthdayPlace: String? = ""

    @SerializedName("birthdayDate")
    @Expose
    var birthdayDate: String? = ""

    @SerializedName("email")
    @Expose
    var email: String? = ""

    @SerializedName("loginType")
    @Expose
    var loginType: String? = ""

    @SerializedName("requiredPassword")
    @Expose
    var requiredPassword: String? = ""

    @SerializedName("phoneNumber")
    @Expose
    var phoneNumber: String? = ""

    @SerializedName("otp")
    @Expose
    var otp: String? = ""

    @SerializedName("id")
    @Expose
    var id: String? = ""

    @SerializedName("poinMember")
    @Expose
    var poinMember: Int? = 0

    @SerializedName("poin")
    @Expose
    var poin: Int? = 0

    @SerializedName("price")
    @Expose
    var price: Int? = 0

    /**
     * stock arrives as a string, even though it holds a quantity.
     */
    @SerializedName("stock")
    @Expose
    var stock: String? = ""

    @SerializedName("roomId")
    @Expose
    var roomId: String? = ""

    @SerializedName("totalPriceSoc")
    @Expose
    var totalPriceSoc: String? = ""

    @SerializedName("bigSale")
    @Expose
    var bigSale: String? = ""

    @SerializedName("typeDisc")
    @Expose
    var typeDisc: String? = ""

    @SerializedName("priceAfterDisc")
    @Expose
    var priceAfterDisc: String? = ""

    @SerializedName("discCode")
    @Expose
    var discCode: String? = ""

    /**
     * Defaults to the text "0", so parsing it as a number when the key is absent yields zero
     * instead of failing on empty input.
     */
    @SerializedName("value")
    @Expose
    var value: String? = "0"

    @SerializedName("roomCode")
    @Expose
    var roomCode: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = ""

    @SerializedName("password")
    @Expose
    var password: String? = ""

    @SerializedName("room")
    @Expose
    var room: String? = ""

    /**
     * The date fields stay null when absent, and no date format is enforced or parsed in this
     * class.
     */
    @SerializedName("checkinDate")
    @Expose
    var checkinDate: String? = null

    @SerializedName("endDate")
    @Expose
    var endDate: String? = null

    @SerializedName("totalDeposite")
    @Expose
    var totalDeposite: String? = ""

    @SerializedName("orderId")
    @Expose
    var orderId: String? = ""

    /**
     * Holds the payment page address as a plain string, empty when the response omits it.
     */
    @SerializedName("webviewPayment")
    @Expose
    var webviewPayment: String? = ""

    @SerializedName("reservationId")
    @Expose
    var reservationId: String? = null

    /**
     * Defaults to "-", so a screen showing this field prints a dash when the response omits it.
     */
    @SerializedName("reservationNumber")
    @Expose
    var reservationNumber: String? = "-"

    @SerializedName("guestName")
    @Expose
    var guestName: String? = ""

    @SerializedName("userId")
    @Expose
    var userId: String? = null

    /**
     * Nested object decoded under the key detailRoomAvailable, null when that key is absent.
     */
    @SerializedName("detailRoomAvailable")
    @Expose
    var detailRoomAvailable: RoomDetailResponse? = null

    @SerializedName("bookingDetail")
    @Expose
    var bookingDetail: BookingDetailResponse? = null

    @SerializedName("alamatKantor")
    @Expose
    var alamatKantor: String? = ""

    /**
     * Defaults to an empty string, like the other home screen texts above.
     */
    @SerializedName("homeDescription")
    @Expose
    var homeDescription: String? = ""

}
