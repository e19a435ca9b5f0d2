package com.garlevio.bojafarmstayhotel.data.api

import com.garlevio.bojafarmstayhotel.model.MobileConfigResponse
import com.garlevio.bojafarmstayhotel.model.OnGoingResponse
import com.garlevio.bojafarmstayhotel.model.ResetPasswordResponse
import com.garlevio.bojafarmstayhotel.model.ResponseChecking
import com.garlevio.bojafarmstayhotel.model.TokenResponse
import com.garlevio.bojafarmstayhotel.model.chat.UploadFile
import com.garlevio.bojafarmstayhotel.model.detailresto.DetailRestoResponse
import com.garlevio.bojafarmstayhotel.model.login.PasswordResponse
import com.garlevio.bojafarmstayhotel.model.login.UsernameResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.DetailRequestResponse
import com.garlevio.bojafarmstayhotel.model.myrequest.MyRequestResponse
import com.garlevio.bojafarmstayhotel.model.notifications.CategoryNotficationResponse
import com.garlevio.bojafarmstayhotel.model.notifications.NotificationRespon
import com.garlevio.bojafarmstayhotel.model.resto.ListRestoResponse
import com.garlevio.bojafarmstayhotel.model.resto.RestoResponse
import com.garlevio.bojafarmstayhotel.model.room.HistoryResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.model.room.VoucherResponse
import com.garlevio.bojafarmstayhotel.model.room.getRoomNumberResponse
import com.garlevio.bojafarmstayhotel.model.service.DetailOnGoingResponse
import com.garlevio.bojafarmstayhotel.model.service.DetailUpComingResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherFacilitiesResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherRecommendationAreaResponse
import com.garlevio.bojafarmstayhotel.model.service.OtherResponse
import com.garlevio.bojafarmstayhotel.model.service.PayNowResponse
import com.garlevio.bojafarmstayhotel.model.service.WifiResponse
import com.garlevio.bojafarmstayhotel.model.testPostsResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.UpdateProfileResponse
import com.garlevio.bojafarmstayhotel.model.updateprofile.VerifyPasswordResponse
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The hotel backend, relative to Constants.BASE_URL: each method is served at "api/<methodName>",
 * GET when it takes nothing, POST with a JSON body otherwise. The access token travels raw in the
 * "accessToken" header; getDetailAA alone sends "Bearer <token>" as "Authorization".
 */
interface ApiService {
    @GET("api/loadMobileConfig")
    suspend fun loadMobileConfig(): Response<PasswordResponse>

    @GET("api/mobileConfig")
    suspend fun mobileConfig(): Response<MobileConfigResponse>

    @GET("api/checkPMS")
    suspend fun checkPMS(@Query("id") id: Int): Response<ResponseChecking>

    @GET("api/loadListEvent")
    suspend fun loadListEvent(): Response<OtherResponse>

    @GET("api/loadListFacilities")
    suspend fun loadListFacilities(): Response<OtherFacilitiesResponse>

    @GET("api/loadListRecommendationArea")
    suspend fun loadListRecommendationArea(): Response<OtherRecommendationAreaResponse>

    @POST("api/postLogin")
    suspend fun postLogin(@Body body: RequestBody): Response<UsernameResponse>

    @POST("api/postLoginPassword")
    suspend fun postLoginPassword(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/loginVerifyOTP")
    suspend fun loginVerifyOTP(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/postSendVerif")
    suspend fun postSendVerif(@Body body: RequestBody): Response<VerifyPasswordResponse>

    @POST("api/postFPverifyOTP")
    suspend fun postFPverifyOTP(@Body body: RequestBody): Response<ResetPasswordResponse>

    @POST("api/resetPassword")
    suspend fun resetPassword(@Body body: RequestBody): Response<UsernameResponse>

    @POST("api/postGoogle")
    suspend fun postGoogle(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/postFacebook")
    suspend fun postFacebook(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/postRegisterByPhoneNumber")
    suspend fun postRegisterByPhoneNumber(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/postResendOTP")
    suspend fun postResendOTP(@Body body: RequestBody): Response<UsernameResponse>

    @POST("api/postVerifyOTPRegister")
    suspend fun postVerifyOTPRegister(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/postCreateUser")
    suspend fun postCreateUser(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/loadRoomAvailable")
    suspend fun loadRoomAvailable(@Body body: RequestBody): Response<RoomResponse>

    @POST("api/customerData")
    suspend fun customerData(@Body body: RequestBody): Response<TokenResponse>

    @POST("api/postOTPPCU")
    suspend fun postOTPPCU(@Body body: RequestBody): Response<UsernameResponse>

    @POST("api/postVerifyOTPPCU")
    suspend fun postVerifyOTPPCU(@Body body: RequestBody): Response<UsernameResponse>

    @POST("api/loadVoucher")
    suspend fun loadVoucher(@Body body: RequestBody): Response<VoucherResponse>

    @POST("api/checkVoucher")
    suspend fun checkVoucher(@Body body: RequestBody): Response<PasswordResponse>

    @POST("api/loadDetailEvent")
    suspend fun loadDetailEvent(@Body body: RequestBody): Response<OtherResponse>

    @POST("api/loadDetailFacilities")
    suspend fun loadDetailFacilities(@Body body: RequestBody): Response<OtherResponse>

    @POST("api/postListCategory")
    suspend fun postListCategory(@Body body: RequestBody): Response<CategoryNotficationResponse>

    @POST("api/saveTokenUser")
    suspend fun saveTokenUser(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<DetailUpComingResponse>

    @POST("api/loadRoomDetail")
    suspend fun loadRoomDetail(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/BookingData")
    suspend fun BookingData(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/loadVoucherResto")
    suspend fun loadVoucherResto(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<VoucherResponse>

    @POST("api/checkVoucherResto")
    suspend fun checkVoucherResto(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<PasswordResponse>

    @POST("api/getPointMember")
    suspend fun getPointMember(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/getHistoryNights")
    suspend fun getHistoryNights(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/ActiveTrips")
    suspend fun ActiveTrips(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/onGoing")
    suspend fun onGoing(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<OnGoingResponse>

    @POST("api/HistoryTrips")
    suspend fun HistoryTrips(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<HistoryResponse>

    @POST("api/cancelBookingPending")
    suspend fun cancelBookingPending(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/cancelReservation")
    suspend fun cancelReservation(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/getDetailOnGoing")
    suspend fun getDetailOnGoing(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<DetailOnGoingResponse>

    @POST("api/getDetailUpcoming")
    suspend fun getDetailUpcoming(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<DetailUpComingResponse>

    @POST("api/requestCheckIn")
    suspend fun requestCheckIn(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/requestCheckOut")
    suspend fun requestCheckOut(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/loadPayNow")
    suspend fun loadPayNow(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<PayNowResponse>

    @POST("api/getRoomNumber")
    suspend fun getRoomNumber(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<getRoomNumberResponse>

    @POST("api/getCallWithUs")
    suspend fun getCallWithUs(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/getMyRequest")
    suspend fun getMyRequest(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<MyRequestResponse>

    @POST("api/getDetailRequest")
    suspend fun getDetailRequest(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<DetailRequestResponse>

    @POST("api/loadWifi")
    suspend fun loadWifi(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<WifiResponse>

    @POST("api/getListResto")
    suspend fun getListResto(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<ListRestoResponse>

    @POST("api/getResto")
    suspend fun getResto(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RestoResponse>

    @POST("api/createOrder")
    suspend fun createOrder(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<DetailRestoResponse>

    @POST("api/getListNotif")
    suspend fun getListNotif(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<NotificationRespon>

    @POST("api/getAccountActivity")
    suspend fun getAccountActivity(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/getDetailAA")
    suspend fun getDetailAA(
        @Header("Authorization") authorization: String?,
        @Body body: RequestBody
    ): Response<RoomResponse>

    @POST("api/updateProfile")
    suspend fun updateProfile(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<UpdateProfileResponse>

    @POST("api/verifyPassword")
    suspend fun verifyPassword(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<VerifyPasswordResponse>

    @POST("api/sendEmail")
    suspend fun sendEmail(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<VerifyPasswordResponse>

    @POST("api/sendOTP")
    suspend fun sendOTP(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<VerifyPasswordResponse>

    @POST("api/verifyOTP")
    suspend fun verifyOTP(
        @Header("accessToken") accessToken: String?,
        @Body body: RequestBody
    ): Response<VerifyPasswordResponse>

    @POST("api/uploadFile")
    fun uploadFile(
        @Header("accessToken") accessToken: String?,
        @Body body: JsonObject
    ): Call<UploadFile>

    @GET("api/testGetPosts")
    fun testGetPosts(): Call<ArrayList<testPostsResponse>>
}
