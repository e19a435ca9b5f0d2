/*
 * Lets the user choose quantities for eight bath items, then saves them and opens the review
 * screen. Each item has a starting plus button and an active group holding a plus icon, a minus
 * button and a count label. The first plus tap hides the starting button and shows the active
 * group; minus down to zero swaps them back. The eight Int counts are changed by the listeners set
 * up in init and read by the submit listener set up in onCreate. Submitting with any nonzero count
 * writes the counts to the "bath" preferences file, empties "chatOrder", and starts
 * ReviewBathActivity; with every count at zero it shows a warning dialog instead.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.bath

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R

/**
 * The screen for one bath order, keeping view references and counts in fields so that all the
 * click listeners work on the same state.
 */
class BathActivity : AppCompatActivity() {

    /**
     * Starting plus button for each item, visible while that item's count is zero.
     */
    private lateinit var btnPlusItem1Bath: RelativeLayout
    private lateinit var btnPlusItem2Bath: RelativeLayout
    private lateinit var btnPlusItem3Bath: RelativeLayout
    private lateinit var btnPlusItem4Bath: RelativeLayout
    private lateinit var btnPlusItem5Bath: RelativeLayout
    private lateinit var btnPlusItem6Bath: RelativeLayout
    private lateinit var btnPlusItem7Bath: RelativeLayout
    private lateinit var btnPlusItem8Bath: RelativeLayout

    /**
     * Active quantity group for each item, shown in place of the starting button once its count is
     * at least one.
     */
    private lateinit var btnPlusItem1Active: RelativeLayout
    private lateinit var btnPlusItem2Active: RelativeLayout
    private lateinit var btnPlusItem3Active: RelativeLayout
    private lateinit var btnPlusItem4Active: RelativeLayout
    private lateinit var btnPlusItem5Active: RelativeLayout
    private lateinit var btnPlusItem6Active: RelativeLayout
    private lateinit var btnPlusItem7Active: RelativeLayout
    private lateinit var btnPlusItem8Active: RelativeLayout

    /**
     * Plus icon and minus button inside each item's active group, stored in pairs by item.
     */
    private lateinit var iconPlusItem1: RelativeLayout
    private lateinit var btnMinusItem1: RelativeLayout
    private lateinit var iconPlusItem2: RelativeLayout
    private lateinit var btnMinusItem2: RelativeLayout
    private lateinit var iconPlusItem3: RelativeLayout
    private lateinit var btnMinusItem3: RelativeLayout
    private lateinit var iconPlusItem4: RelativeLayout
    private lateinit var btnMinusItem4: RelativeLayout
    private lateinit var iconPlusItem5: RelativeLayout
    private lateinit var btnMinusItem5: RelativeLayout
    private lateinit var iconPlusItem6: RelativeLayout
    private lateinit var btnMinusItem6: RelativeLayout
    private lateinit var iconPlusItem7: RelativeLayout
    private lateinit var btnMinusItem7: RelativeLayout
    private lateinit var iconPlusItem8: RelativeLayout
    private lateinit var btnMinusItem8: RelativeLayout

    /**
     * Labels that show each item's current count, rewritten after every change.
     */
    private lateinit var txtQtyItem1: TextView
    private lateinit var txtQtyItem2: TextView
    private lateinit var txtQtyItem3: TextView
    private lateinit var txtQtyItem4: TextView
    private lateinit var txtQtyItem5: TextView
    private lateinit var txtQtyItem6: TextView
    private lateinit var txtQtyItem7: TextView
    private lateinit var txtQtyItem8: TextView

    /**
     * Per-item counts, starting at zero. onCreate reads nothing back from savedInstanceState or
     * preferences, so a new instance of this screen always starts with all counts at zero.
     */
    var qtyItem1 = 0
    var qtyItem2 = 0
    var qtyItem3 = 0
    var qtyItem4 = 0
    var qtyItem5 = 0
    var qtyItem6 = 0
    var qtyItem7 = 0
    var qtyItem8 = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bath)

        // Back leaves through the activity's normal back handling and writes nothing, so the
        // chosen counts are not saved.
        val btnBackBath : ImageView = findViewById(R.id.btnBackBath)
        btnBackBath.setOnClickListener {
            super.onBackPressed()
        }

        val btnSubmitBath : TextView = findViewById(R.id.btnSubmitBath)
        btnSubmitBath.setOnClickListener {
            // Submit is allowed only when at least one of the eight counts is nonzero; for
            // example, counts of 0, 2, 0, 0, 0, 0, 0, 0 pass this check.
            if (qtyItem1==0 &&
                qtyItem2==0 &&
                qtyItem3==0 &&
                qtyItem4==0 &&
                qtyItem5==0 &&
                qtyItem6==0 &&
                qtyItem7==0 &&
                qtyItem8==0) {
                dialogError("Please select an item first")
            }else{
                // Each count is stored as a String under the keys qtyItem1 to qtyItem8, so readers
                // of the "bath" file must use getString and parse the value. Counts of zero are
                // written too, which replaces any value left from an earlier order.
                val sp : SharedPreferences = getSharedPreferences("bath", MODE_PRIVATE)
                val spe : SharedPreferences.Editor = sp.edit()
                spe.putString("qtyItem1", qtyItem1.toString())
                spe.putString("qtyItem2", qtyItem2.toString())
                spe.putString("qtyItem3", qtyItem3.toString())
                spe.putString("qtyItem4", qtyItem4.toString())
                spe.putString("qtyItem5", qtyItem5.toString())
                spe.putString("qtyItem6", qtyItem6.toString())
                spe.putString("qtyItem7", qtyItem7.toString())
                spe.putString("qtyItem8", qtyItem8.toString())
                // commit writes synchronously, so the saved counts are on disk before the review
                // screen is started below.
                spe.commit()

                // Every key in the "chatOrder" file is removed on each successful submit, so no
                // entries from an earlier order remain there.
                val spNote : SharedPreferences = getSharedPreferences("chatOrder", MODE_PRIVATE)
                val speNote : SharedPreferences.Editor = spNote.edit()
                speNote.clear()
                speNote.commit()
                
                // This screen is not finished here, so going back from the review screen returns
                // to these same counts and views.
                goToReview()
            }
        }

        // Runs after setContentView because init looks up views in that layout. The submit
        // listener reads the counts only when clicked, so it does not matter that it is attached
        // before init.
        init()
    }
    /**
     * Binds every item's views and attaches their listeners. The same three-listener pattern is
     * repeated for each of the eight items, so a change to one item's behaviour has to be copied
     * to the other seven.
     */
    fun init(){
        btnPlusItem1Bath = findViewById(R.id.btnPlusItem1Bath)
        btnPlusItem2Bath = findViewById(R.id.btnPlusItem2Bath)
        btnPlusItem3Bath = findViewById(R.id.btnPlusItem3Bath)
        btnPlusItem4Bath = findViewById(R.id.btnPlusItem4Bath)
        btnPlusItem5Bath = findViewById(R.id.btnPlusItem5Bath)
        btnPlusItem6Bath = findViewById(R.id.btnPlusItem6Bath)
        btnPlusItem7Bath = findViewById(R.id.btnPlusItem7Bath)
        btnPlusItem8Bath = findViewById(R.id.btnPlusItem8Bath)

        btnPlusItem1Active = findViewById(R.id.btnPlusItem1Active)
        btnPlusItem2Active = findViewById(R.id.btnPlusItem2Active)
        btnPlusItem3Active = findViewById(R.id.btnPlusItem3Active)
        btnPlusItem4Active = findViewById(R.id.btnPlusItem4Active)
        btnPlusItem5Active = findViewById(R.id.btnPlusItem5Active)
        btnPlusItem6Active = findViewById(R.id.btnPlusItem6Active)
        btnPlusItem7Active = findViewById(R.id.btnPlusItem7Active)
        btnPlusItem8Active = findViewById(R.id.btnPlusItem8Active)

        iconPlusItem1 = findViewById(R.id.iconPlusItem1)
        btnMinusItem1 = findViewById(R.id.btnMinusItem1)
        txtQtyItem1 = findViewById(R.id.txtQtyItem1)
        iconPlusItem2 = findViewById(R.id.iconPlusItem2)
        btnMinusItem2 = findViewById(R.id.btnMinusItem2)
        txtQtyItem2 = findViewById(R.id.txtQtyItem2)
        iconPlusItem3 = findViewById(R.id.iconPlusItem3)
        btnMinusItem3 = findViewById(R.id.btnMinusItem3)
        txtQtyItem3 = findViewById(R.id.txtQtyItem3)
        iconPlusItem4 = findViewById(R.id.iconPlusItem4)
        btnMinusItem4 = findViewById(R.id.btnMinusItem4)
        txtQtyItem4 = findViewById(R.id.txtQtyItem4)
        iconPlusItem5 = findViewById(R.id.iconPlusItem5)
        btnMinusItem5 = findViewById(R.id.btnMinusItem5)
        txtQtyItem5 = findViewById(R.id.txtQtyItem5)
        iconPlusItem6 = findViewById(R.id.iconPlusItem6)
        btnMinusItem6 = findViewById(R.id.btnMinusItem6)
        txtQtyItem6 = findViewById(R.id.txtQtyItem6)
        iconPlusItem7 = findViewById(R.id.iconPlusItem7)
        btnMinusItem7 = findViewById(R.id.btnMinusItem7)
        txtQtyItem7 = findViewById(R.id.txtQtyItem7)
        iconPlusItem8 = findViewById(R.id.iconPlusItem8)
        btnMinusItem8 = findViewById(R.id.btnMinusItem8)
        txtQtyItem8 = findViewById(R.id.txtQtyItem8)

        // First plus tap: swap to the active quantity controls
        btnPlusItem1Bath.setOnClickListener {
            // This listener is reached only while the count is zero, so it moves it from 0 to 1,
            // swaps the starting button for the active group, and shows "1".
            qtyItem1 = qtyItem1+1
            // INVISIBLE hides the button but keeps its place in the layout.
            btnPlusItem1Bath.visibility = View.INVISIBLE
            btnPlusItem1Active.visibility = View.VISIBLE
            txtQtyItem1.text = qtyItem1.toString()
        }
        // Items 2 to 8 follow the same pattern as item 1, each with its own count and views.
        btnPlusItem2Bath.setOnClickListener {
            qtyItem2 = qtyItem2+1
            btnPlusItem2Bath.visibility = View.INVISIBLE
            btnPlusItem2Active.visibility = View.VISIBLE
            txtQtyItem2.text = qtyItem2.toString()
        }
        btnPlusItem3Bath.setOnClickListener {
            qtyItem3 = qtyItem3+1
            btnPlusItem3Bath.visibility = View.INVISIBLE
            btnPlusItem3Active.visibility = View.VISIBLE
            txtQtyItem3.text = qtyItem3.toString()
        }
        btnPlusItem4Bath.setOnClickListener {
            qtyItem4 = qtyItem4+1
            btnPlusItem4Bath.visibility = View.INVISIBLE
            btnPlusItem4Active.visibility = View.VISIBLE
            txtQtyItem4.text = qtyItem4.toString()
        }
        btnPlusItem5Bath.setOnClickListener {
            qtyItem5 = qtyItem5+1
            btnPlusItem5Bath.visibility = View.INVISIBLE
            btnPlusItem5Active.visibility = View.VISIBLE
            txtQtyItem5.text = qtyItem5.toString()
        }
        btnPlusItem6Bath.setOnClickListener {
            qtyItem6 = qtyItem6+1
            btnPlusItem6Bath.visibility = View.INVISIBLE
            btnPlusItem6Active.visibility = View.VISIBLE
            txtQtyItem6.text = qtyItem6.toString()
        }
        btnPlusItem7Bath.setOnClickListener {
            qtyItem7 = qtyItem7+1
            btnPlusItem7Bath.visibility = View.INVISIBLE
            btnPlusItem7Active.visibility = View.VISIBLE
            txtQtyItem7.text = qtyItem7.toString()
        }
        btnPlusItem8Bath.setOnClickListener {
            qtyItem8 = qtyItem8+1
            btnPlusItem8Bath.visibility = View.INVISIBLE
            btnPlusItem8Active.visibility = View.VISIBLE
            txtQtyItem8.text = qtyItem8.toString()
        }

        // Plus and minus on the active controls; back to the plus button at zero
        iconPlusItem1.setOnClickListener {
            // The count has no upper limit; each tap adds one and refreshes the label.
            qtyItem1 = qtyItem1+1
            txtQtyItem1.text = qtyItem1.toString()
        }
        btnMinusItem1.setOnClickListener {
            // Trace: a count of 2 becomes 1 and the active group stays. A count of 1 becomes 0,
            // and the block below hides the active group and shows the starting button again. The
            // decrement has no floor of its own; reaching zero hides the group that holds this
            // minus button.
            qtyItem1 = qtyItem1-1
            txtQtyItem1.text = qtyItem1.toString()
            if (qtyItem1 == 0) {
                btnPlusItem1Active.visibility = View.INVISIBLE
                btnPlusItem1Bath.visibility = View.VISIBLE
            }
        }
        // The plus and minus handlers for items 2 to 8 repeat item 1's, so the same zero-swap rule
        // applies to each of them.
        iconPlusItem2.setOnClickListener {
            qtyItem2 = qtyItem2+1
            txtQtyItem2.text = qtyItem2.toString()
        }
        btnMinusItem2.setOnClickListener {
            qtyItem2 = qtyItem2-1
            txtQtyItem2.text = qtyItem2.toString()
            if (qtyItem2 == 0) {
                btnPlusItem2Active.visibility = View.INVISIBLE
                btnPlusItem2Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem3.setOnClickListener {
            qtyItem3 = qtyItem3+1
            txtQtyItem3.text = qtyItem3.toString()
        }
        btnMinusItem3.setOnClickListener {
            qtyItem3 = qtyItem3-1
            txtQtyItem3.text = qtyItem3.toString()
            if (qtyItem3 == 0) {
                btnPlusItem3Active.visibility = View.INVISIBLE
                btnPlusItem3Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem4.setOnClickListener {
            qtyItem4 = qtyItem4+1
            txtQtyItem4.text = qtyItem4.toString()
        }
        btnMinusItem4.setOnClickListener {
            qtyItem4 = qtyItem4-1
            txtQtyItem4.text = qtyItem4.toString()
            if (qtyItem4 == 0) {
                btnPlusItem4Active.visibility = View.INVISIBLE
                btnPlusItem4Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem5.setOnClickListener {
            qtyItem5 = qtyItem5+1
            txtQtyItem5.text = qtyItem5.toString()
        }
        btnMinusItem5.setOnClickListener {
            qtyItem5 = qtyItem5-1
            txtQtyItem5.text = qtyItem5.toString()
            if (qtyItem5 == 0) {
                btnPlusItem5Active.visibility = View.INVISIBLE
                btnPlusItem5Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem6.setOnClickListener {
            qtyItem6 = qtyItem6+1
            txtQtyItem6.text = qtyItem6.toString()
        }
        btnMinusItem6.setOnClickListener {
            qtyItem6 = qtyItem6-1
            txtQtyItem6.text = qtyItem6.toString()
            if (qtyItem6 == 0) {
                btnPlusItem6Active.visibility = View.INVISIBLE
                btnPlusItem6Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem7.setOnClickListener {
            qtyItem7 = qtyItem7+1
            txtQtyItem7.text = qtyItem7.toString()
        }
        btnMinusItem7.setOnClickListener {
            qtyItem7 = qtyItem7-1
            txtQtyItem7.text = qtyItem7.toString()
            if (qtyItem7 == 0) {
                btnPlusItem7Active.visibility = View.INVISIBLE
                btnPlusItem7Bath.visibility = View.VISIBLE
            }
        }
        iconPlusItem8.setOnClickListener {
            qtyItem8 = qtyItem8+1
            txtQtyItem8.text = qtyItem8.toString()
        }
        btnMinusItem8.setOnClickListener {
            qtyItem8 = qtyItem8-1
            txtQtyItem8.text = qtyItem8.toString()
            if (qtyItem8 == 0) {
                btnPlusItem8Active.visibility = View.INVISIBLE
                btnPlusItem8Bath.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passes no extras, so the review screen gets the quantities only from the "bath" preferences
     * written just before this call.
     */
    fun goToReview(){
        val moveIntent = Intent(this, ReviewBathActivity::class.java)
        startActivity(moveIntent)
    }

    /**
     * Shows a modal warning with the given message and one OK button. Pressing OK only closes the
     * dialog, so the user stays on this screen with the counts unchanged.
     */
    fun dialogError(msg : String){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Warning")
        dialog.setIcon(R.mipmap.ic_dip)
        // The lambda's dialog parameter is the shown dialog, which hides the builder variable of
        // the same name inside this block.
        dialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        dialog.setMessage(msg)
        dialog.show()
    }
}
