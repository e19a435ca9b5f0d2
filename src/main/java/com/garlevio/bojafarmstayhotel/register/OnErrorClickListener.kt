/*
 * Singleton view click listener whose onClick body is empty, so clicks do nothing.
 */
package com.garlevio.bojafarmstayhotel.register

import android.view.View

object OnErrorClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
