/*
 * Declares the error parsers that ErrorUtils implements, one for list responses and one for single
 * ones.
 */
package com.garlevio.bojafarmstayhotel.util

import com.garlevio.bojafarmstayhotel.model.BaseResponse
import com.garlevio.bojafarmstayhotel.model.BaseResponseList
import retrofit2.Response

abstract class ErrorUtilsContract {
    abstract fun parseErrorList(response: Response<BaseResponseList>): BaseResponseList

    abstract fun parseError(response: Response<BaseResponse>): BaseResponse
}
