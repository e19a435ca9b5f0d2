package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import retrofit2.Response

/**
 * The detail-folio response and the screen it fills; loadDetailAA (DetailAaLoader.kt) reads the
 * one and writes the other.
 */
class DetailAaFetch(
    val response: Response<RoomResponse>?,
    val activity: DetailAccountBillsActivity
)
