/*
 * Empty abstract base activity adding nothing to AppCompatActivity.
 */
package com.garlevio.bojafarmstayhotel

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
}
