/*
 * Lets a guest choose quantities for four towel items, then saves those quantities and opens the
 * review screen. onCreate loads the layout and wires the back and submit buttons, then init binds
 * each item's views and click listeners. Each item switches between a plain plus button, shown
 * while its count is zero, and an active group holding plus, minus and the count text. On submit
 * the four Int counts are checked, written to the "towel" preferences, the "chatOrder" preferences
 * are cleared, and ReviewTowelActivity is started.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.towel

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R

class TowelActivity : AppCompatActivity() {

    /**
     * Plain plus buttons, one per item, visible while that item's count is zero; the first tap
     * hides them in favour of the matching active group.
     */
    private lateinit var btnPlusItem1Towel: RelativeLayout
    private lateinit var btnPlusItem2Towel: RelativeLayout
    private lateinit var btnPlusItem3Towel: RelativeLayout
    private lateinit var btnPlusItem4Towel: RelativeLayout

    /**
     * Active groups holding each item's plus icon, minus button and count text, visible once the
     * count is above zero.
     */
    private lateinit var btnPlusItem1Active: RelativeLayout
    private lateinit var btnPlusItem2Active: RelativeLayout
    private lateinit var btnPlusItem3Active: RelativeLayout
    private lateinit var btnPlusItem4Active: RelativeLayout

    /**
     * Plus icons inside the active groups; unlike the plain plus buttons they only raise the count
     * and leave visibility as it is.
     */
    private lateinit var iconPlusItem1: RelativeLayout
    private lateinit var iconPlusItem2: RelativeLayout
    private lateinit var iconPlusItem3: RelativeLayout
    private lateinit var iconPlusItem4: RelativeLayout

    private lateinit var btnMinusItem1: RelativeLayout
    private lateinit var btnMinusItem2: RelativeLayout
    private lateinit var btnMinusItem3: RelativeLayout
    private lateinit var btnMinusItem4: RelativeLayout

    /**
     * Count labels, rewritten from the matching qtyItem field after every plus or minus tap.
     */
    private lateinit var txtQtyItem1: TextView
    private lateinit var txtQtyItem2: TextView
    private lateinit var txtQtyItem3: TextView
    private lateinit var txtQtyItem4: TextView


    /**
     * Selected counts, all starting at zero; the submit check and the saved preferences read these
     * fields, not the text views.
     */
    var qtyItem1: Int = 0
    var qtyItem2: Int = 0
    var qtyItem3: Int = 0
    var qtyItem4: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_towel)

        //to back
        val btnBackTowel = findViewById<ImageView>(R.id.btnBackTowel)
        // Goes to the previous screen without saving anything.
        btnBackTowel.setOnClickListener{
            super.onBackPressed()
        }

        //to save and go next page
        val btnSubmitTowel = findViewById<TextView>(R.id.btnSubmitTowel)
        btnSubmitTowel.setOnClickListener{
            // If every count is still zero, only the warning dialog appears and nothing is written
            // or opened.
            if(qtyItem1 == 0 && qtyItem2 == 0 && qtyItem3 == 0 && qtyItem4 == 0){
                dialogError("Please select an item first")
            }else{

                // Each count is stored as a string under keys "qtyItem1" to "qtyItem4", so a count
                // of 3 is saved as "3"; commit writes synchronously, so the values are on disk
                // before goToReview runs.
                val editor = getSharedPreferences("towel",
                    AppCompatActivity.MODE_PRIVATE).edit()
                editor.apply {
                    putString("qtyItem1",qtyItem1.toString())
                    putString("qtyItem2",qtyItem2.toString())
                    putString("qtyItem3",qtyItem3.toString())
                    putString("qtyItem4",qtyItem4.toString())
                    commit()
                }

                // Removes every entry in the "chatOrder" preferences file before moving on.
                val chatOrder = getSharedPreferences("chatOrder",
                    AppCompatActivity.MODE_PRIVATE).edit()
                chatOrder.apply {
                    clear()
                    commit()
                }

                goToReview()
            }

        }


        // Runs after setContentView, because init looks up views that exist only once the layout
        // is inflated.
        init()

    }

    /**
     * Binds the per-item views and attaches one plain-plus, one icon-plus and one minus listener
     * to each of the four items.
     */
    fun init(){
        btnPlusItem1Towel = findViewById<RelativeLayout>(R.id.btnPlusItem1Towel)
        btnPlusItem2Towel = findViewById<RelativeLayout>(R.id.btnPlusItem2Towel)
        btnPlusItem3Towel = findViewById<RelativeLayout>(R.id.btnPlusItem3Towel)
        btnPlusItem4Towel = findViewById<RelativeLayout>(R.id.btnPlusItem4Towel)

        btnPlusItem1Active = findViewById<RelativeLayout>(R.id.btnPlusItem1Active)
        btnPlusItem2Active = findViewById<RelativeLayout>(R.id.btnPlusItem2Active)
        btnPlusItem3Active = findViewById<RelativeLayout>(R.id.btnPlusItem3Active)
        btnPlusItem4Active = findViewById<RelativeLayout>(R.id.btnPlusItem4Active)

        iconPlusItem1 = findViewById<RelativeLayout>(R.id.iconPlusItem1)
        btnMinusItem1 = findViewById<RelativeLayout>(R.id.btnMinusItem1)
        txtQtyItem1 = findViewById<TextView>(R.id.txtQtyItem1)

        iconPlusItem2 = findViewById<RelativeLayout>(R.id.iconPlusItem2)
        btnMinusItem2 = findViewById<RelativeLayout>(R.id.btnMinusItem2)
        txtQtyItem2 = findViewById<TextView>(R.id.txtQtyItem2)

        iconPlusItem3 = findViewById<RelativeLayout>(R.id.iconPlusItem3)
        btnMinusItem3 = findViewById<RelativeLayout>(R.id.btnMinusItem3)
        txtQtyItem3 = findViewById<TextView>(R.id.txtQtyItem3)

        iconPlusItem4 = findViewById<RelativeLayout>(R.id.iconPlusItem4)
        btnMinusItem4 = findViewById<RelativeLayout>(R.id.btnMinusItem4)
        txtQtyItem4 = findViewById<TextView>(R.id.txtQtyItem4)


        // First tap for item 1: the count goes from 0 to 1, the plain button hides, the active
        // group shows and the label reads "1".
        btnPlusItem1Towel.setOnClickListener(View.OnClickListener { it ->
            qtyItem1++

            btnPlusItem1Towel.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE
            txtQtyItem1.setText(qtyItem1.toString())
        })

        btnPlusItem2Towel.setOnClickListener(View.OnClickListener { it ->
            qtyItem2++

            btnPlusItem2Towel.visibility = View.INVISIBLE
            btnPlusItem2Active.visibility = View.VISIBLE
            txtQtyItem2.setText(qtyItem2.toString())
        })

        btnPlusItem3Towel.setOnClickListener(View.OnClickListener { it ->
            qtyItem3++

            btnPlusItem3Towel.visibility = View.INVISIBLE
            btnPlusItem3Active.visibility = View.VISIBLE
            txtQtyItem3.setText(qtyItem3.toString())
        })

        btnPlusItem4Towel.setOnClickListener(View.OnClickListener { it ->
            qtyItem4++

            btnPlusItem4Towel.visibility = View.INVISIBLE
            btnPlusItem4Active.visibility = View.VISIBLE
            txtQtyItem4.setText(qtyItem4.toString())
        })

        // Later taps while the active group shows; for example a count of 1 becomes 2 and only the
        // label changes.
        iconPlusItem1.setOnClickListener(View.OnClickListener { it ->
            qtyItem1++
            txtQtyItem1.setText(qtyItem1.toString())
        })

        // Lowers the count and refreshes the label; a count of 2 becomes 1 with the group still
        // shown, while 1 becomes 0 and the plain plus button returns, so the next tap goes through
        // the first-tap path again.
        btnMinusItem1.setOnClickListener(View.OnClickListener { it ->
            qtyItem1--
            txtQtyItem1.setText(qtyItem1.toString())

            if(qtyItem1 == 0){
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1Towel.visibility = View.VISIBLE
            }
        })


        iconPlusItem2.setOnClickListener(View.OnClickListener { it ->
            qtyItem2++
            txtQtyItem2.setText(qtyItem2.toString())
        })

        // Same decrement and swap back to the plain plus button as item 1, applied to item 2.
        btnMinusItem2.setOnClickListener(View.OnClickListener { it ->
            qtyItem2--
            txtQtyItem2.setText(qtyItem2.toString())

            if(qtyItem2 == 0){
                btnPlusItem2Active.visibility = View.INVISIBLE
                btnPlusItem2Towel.visibility = View.VISIBLE
            }
        })

        iconPlusItem3.setOnClickListener(View.OnClickListener { it ->
            qtyItem3++
            txtQtyItem3.setText(qtyItem3.toString())
        })

        // Same decrement and swap back to the plain plus button as item 1, applied to item 3.
        btnMinusItem3.setOnClickListener(View.OnClickListener { it ->
            qtyItem3--
            txtQtyItem3.setText(qtyItem3.toString())

            if(qtyItem3 == 0){
                btnPlusItem3Active.visibility = View.INVISIBLE
                btnPlusItem3Towel.visibility = View.VISIBLE
            }
        })

        iconPlusItem4.setOnClickListener(View.OnClickListener { it ->
            qtyItem4++
            txtQtyItem4.setText(qtyItem4.toString())
        })




        // Same decrement and swap back to the plain plus button as item 1, applied to item 4.
        btnMinusItem4.setOnClickListener(View.OnClickListener { it ->
            qtyItem4--
            txtQtyItem4.setText(qtyItem4.toString())

            if(qtyItem4 == 0){
                btnPlusItem4Active.visibility = View.INVISIBLE
                btnPlusItem4Towel.visibility = View.VISIBLE
            }
        })

    }

    /**
     * Called by the submit handler only after both preference writes have been committed.
     */
    fun goToReview(){
        val intent = Intent(this, ReviewTowelActivity::class.java)
        startActivity(intent)
    }

    /**
     * Shows a modal warning with the given message; its OK button just dismisses the dialog and
     * leaves the current selections unchanged.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        builder.setMessage(msg)
        builder.show()
    }

}
