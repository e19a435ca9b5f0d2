/*
 * Shows the member benefits layout, and tapping its back image closes the screen through the
 * activity's default back handling.
 */
package com.garlevio.bojafarmstayhotel.ui.account.memberbenefits

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R

class MemberBenefitsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_benefits)

        val backBtn = findViewById<ImageView>(R.id.btnBackMemberBenefits)

        backBtn.setOnClickListener {
            // Calls the superclass handler directly, so any onBackPressed override in this class
            // is skipped.
            super.onBackPressed()
        }
    }


}
