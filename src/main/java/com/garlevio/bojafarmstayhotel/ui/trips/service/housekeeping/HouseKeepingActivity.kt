/*
 * Lets the guest pick a quantity for a single housekeeping item and hands it to the review screen.
 * Three click handlers set up in init change the shared qtyItem1 counter and the quantity label.
 * The first tap swaps the inactive plus button for the active control, and the original button
 * returns when the count drops back to zero. On submit, a zero count shows a warning dialog.
 * Otherwise the count is stored as a string in the "housekeeping" preferences, the "chatOrder"
 * preferences are cleared, and ReviewHouseKeepingActivity is started, which reads that stored
 * value.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.housekeeping

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garlevio.bojafarmstayhotel.R

class HouseKeepingActivity : AppCompatActivity() {

    @SuppressLint("CommitPrefEdits")

    private lateinit var btnPlusItem1HK: RelativeLayout
    private lateinit var btnPlusItem1Active: RelativeLayout
    private lateinit var iconPlusItem1: RelativeLayout
    private lateinit var btnMinusItem1: RelativeLayout

    private lateinit var txtQtyItem1: TextView

    /**
     * Count of the one item, kept only in memory and written to preferences only on a successful
     * submit, so a newly created instance of this activity starts again at 0.
     */
    var qtyItem1: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_keeping)

        val btnBack = findViewById<ImageView>(R.id.btnBackHouseKeeping)
        val  btnSubmitHK = findViewById<TextView>(R.id.btnSubmitHK)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSubmitHK.setOnClickListener() {

            if (qtyItem1 == 0) {
                dialogError("Please select an item first")

            } else {
                val shared1 = getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
                val editor1 = shared1!!.edit()
                editor1.putString("qtyItem1", qtyItem1.toString())
                editor1.commit()

                // Clearing "chatOrder" drops keys left from an earlier order, since the review
                // screen writes nameItem1 and qtyItem1 there only when the count is non-zero.
                val shared = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
                val editor = shared!!.edit()
                editor.clear()
                editor.commit()

                goToReview()

            }

        }

        init()
    }

    fun init() {

        btnPlusItem1HK = this.findViewById(R.id.btnPlusItem1HK)
        btnPlusItem1Active = this.findViewById(R.id.btnPlusItem1Active)
        iconPlusItem1 = this.findViewById(R.id.iconPlusItem1)

        btnMinusItem1 = this.findViewById(R.id.btnMinusItem1)

        txtQtyItem1 = this.findViewById(R.id.txtQtyItem1)

        // On the first tap from zero the count becomes 1 and the inactive plus is hidden in favour
        // of the active control, whose iconPlusItem1 handles later increments.
        btnPlusItem1HK.setOnClickListener {
            qtyItem1 += 1

            btnPlusItem1HK.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE

            txtQtyItem1.text = qtyItem1.toString()

        }

        iconPlusItem1.setOnClickListener {
            qtyItem1 += 1

            txtQtyItem1.text = qtyItem1.toString()
        }

        btnMinusItem1.setOnClickListener {
            qtyItem1 -= 1

            txtQtyItem1.text = qtyItem1.toString()

            // Back at zero, for example going from 1 to 0, the original plus button returns, so
            // the next tap takes the first-tap path again.
            if (qtyItem1 == 0) {
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1HK.visibility = View.VISIBLE

            }
        }

    }

    fun goToReview() {
        val intent = Intent(this, ReviewHouseKeepingActivity::class.java)

        startActivity(intent)
    }

    fun dialogError(msg: String) {

        val builder = AlertDialog.Builder(this)
        //set title for alert dialog
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }
}
