/*
 * Lets a guest choose quantities of three bedding items and submit them for review. Three integer
 * counters hold the choices; plus and minus listeners change them and mirror each value into its
 * label. Each item starts with an add button; tapping it hides that button and shows the active
 * plus/minus controls, and bringing the count back to zero swaps them back. Submit warns when all
 * counts are zero; otherwise it saves the counts to "bedding" preferences, clears "chatOrder"
 * preferences and opens the review screen.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.bedding

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R

class BeddingActivity : AppCompatActivity() {


    private lateinit var btnPlusItem1Bedding: RelativeLayout
    private lateinit var btnPlusItem2Bedding: RelativeLayout
    private lateinit var btnPlusItem3Bedding: RelativeLayout
    private lateinit var btnPlusItem1Active: RelativeLayout
    private lateinit var btnPlusItem2Active: RelativeLayout
    private lateinit var btnPlusItem3Active: RelativeLayout
    private lateinit var iconPlusItem1: RelativeLayout
    private lateinit var btnMinusItem1: RelativeLayout
    private lateinit var txtQtyItem1: TextView
    private lateinit var iconPlusItem2: RelativeLayout
    private lateinit var btnMinusItem2: RelativeLayout
    private lateinit var txtQtyItem2: TextView
    private lateinit var iconPlusItem3: RelativeLayout
    private lateinit var btnMinusItem3: RelativeLayout
    private lateinit var txtQtyItem3: TextView
    /**
     * The counters start at zero and change only through the listeners set up in init. Submit
     * reads them directly, so a label and its counter must always be updated together.
     */
    var qtyItem1: Int = 0
    var qtyItem2: Int = 0
    var qtyItem3: Int = 0


    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bedding)

        val btnSubmit = findViewById<TextView>(R.id.btnSubmit)
        val btnBack = findViewById<ImageView>(R.id.btnBackBedding)

        //InitController
        btnBack.setOnClickListener {
            // Closes this screen through the standard back handling, without saving any of the
            // counts.
            super.onBackPressed()
        }
        btnSubmit.setOnClickListener {


            // With counts 0, 0, 0 only the warning dialog appears and nothing is written. Any
            // single non-zero count, such as 0, 2, 0, is enough to proceed.
            if (qtyItem1 == 0 && qtyItem2 == 0 && qtyItem3 == 0) {
                dialogError("Please select an item first")
            } else {

                // Counts are stored as strings under fixed keys, so a count of 2 is saved as "2"
                // under "qtyItem1".
                val preferences = getSharedPreferences("bedding", MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putString("qtyItem1", "$qtyItem1")
                editor.putString("qtyItem2", "$qtyItem2")
                editor.putString("qtyItem3", "$qtyItem3")
                // commit writes synchronously, so the stored values are in place before goToReview
                // starts the next screen.
                editor.commit()

                val sharedPreferences = getSharedPreferences("chatOrder", MODE_PRIVATE)
                val editor2 = sharedPreferences.edit()
                // clear removes every key in the "chatOrder" file, not only keys related to
                // bedding.
                editor2.clear()
                editor2.commit()

                goToReview()
            }

        }

        // init runs after setContentView, because its findViewById calls need the inflated layout.
        // It must also run before any tap, since the listeners use the lateinit views it assigns.
        init()

    }

    fun init() {

        btnPlusItem1Bedding = findViewById(R.id.btnPlusItem1Bedding)
        btnPlusItem2Bedding = findViewById(R.id.btnPlusItem2Bedding)
        btnPlusItem3Bedding = findViewById(R.id.btnPlusItem3Bedding)
        btnPlusItem1Active = findViewById(R.id.btnPlusItem1Active)
        btnPlusItem2Active = findViewById(R.id.btnPlusItem2Active)
        btnPlusItem3Active = findViewById(R.id.btnPlusItem3Active)

        iconPlusItem1 = findViewById(R.id.iconPlusItem1)
        btnMinusItem1 = findViewById(R.id.btnMinusItem1)
        txtQtyItem1 = findViewById(R.id.txtQtyItem1)

        iconPlusItem2 = findViewById(R.id.iconPlusItem2)
        btnMinusItem2 = findViewById(R.id.btnMinusItem2)
        txtQtyItem2 = findViewById(R.id.txtQtyItem2)

        iconPlusItem3 = findViewById(R.id.iconPlusItem3)
        btnMinusItem3 = findViewById(R.id.btnMinusItem3)
        txtQtyItem3 = findViewById(R.id.txtQtyItem3)


        //INIT ITEM1 BEDDING
        btnPlusItem1Bedding.setOnClickListener {
            // This button is shown only while the count is zero, so a tap moves the count from 0
            // to 1. It then hides itself so that later increments go through the plus icon.
            qtyItem1++
            btnPlusItem1Bedding.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE
            txtQtyItem1.setText(qtyItem1.toString())
        }

        //INIT ITEM2 BEDDING
        btnPlusItem2Bedding.setOnClickListener {
            qtyItem2++
            btnPlusItem2Bedding.visibility = View.INVISIBLE
            btnPlusItem2Active.visibility = View.VISIBLE
            txtQtyItem2.setText(qtyItem2.toString())
        }

        //INIT ITEM3 BEDDING
        btnPlusItem3Bedding.setOnClickListener {
            qtyItem3++
            btnPlusItem3Bedding.visibility = View.INVISIBLE
            btnPlusItem3Active.visibility = View.VISIBLE
            txtQtyItem3.setText(qtyItem3.toString())
        }


        //INIT ITEM1
        iconPlusItem1.setOnClickListener {
            // Increments without switching any views, because the active controls are already
            // visible.
            qtyItem1++
            txtQtyItem1.setText(qtyItem1.toString())
        }
        btnMinusItem1.setOnClickListener {
            qtyItem1--
            txtQtyItem1.setText(qtyItem1.toString())

            // Going from 1 to 0 restores the add button, so the next selection starts again at 0 →
            // 1.
            if (qtyItem1 == 0) {
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1Bedding.visibility = View.VISIBLE
            }
        }

        //INIT ITEM2

        iconPlusItem2.setOnClickListener {
            qtyItem2++
            txtQtyItem2.setText(qtyItem2.toString())
        }
        btnMinusItem2.setOnClickListener {
            qtyItem2--
            txtQtyItem2.setText(qtyItem2.toString())

            // Item 2 follows the same zero-count swap as item 1.
            if (qtyItem2 == 0) {
                btnPlusItem2Active.visibility = View.INVISIBLE
                btnPlusItem2Bedding.visibility = View.VISIBLE
            }
        }

        //INIT ITEM3
        iconPlusItem3.setOnClickListener {
            qtyItem3++
            txtQtyItem3.setText(qtyItem3.toString())
        }
        btnMinusItem3.setOnClickListener {
            qtyItem3--
            txtQtyItem3.setText(qtyItem3.toString())

            // Item 3 follows the same zero-count swap as item 1.
            if (qtyItem3 == 0) {
                btnPlusItem3Active.visibility = View.INVISIBLE
                btnPlusItem3Bedding.visibility = View.VISIBLE
            }
        }
    }

    fun goToReview() {
        // The intent carries no extras.
        startActivity(Intent(this@BeddingActivity, ReviewBeddingActivity::class.java))
    }

    /**
     * Shows a modal warning whose OK button only dismisses it, leaving all counters and views
     * unchanged.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()

        }
        builder.setMessage(msg)
        builder.show()

    }

}
