/*
 * Click handler that ignores every click, whatever view, even null, is passed.
 */
package com.garlevio.bojafarmstayhotel.signin

import android.view.View

object OnErrorClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
