/*
 * Shows the towel order saved under the "towel" preferences for review and passes it on to chat.
 * init reads four quantities stored as strings, hides each item row whose quantity is 0 and labels
 * the rest. Back writes the quantities back unchanged. Submit copies the name and quantity of each
 * non-zero item, plus the typed comment, into the "chatOrder" preferences before opening
 * ChatSocketIOActivity. Slot n always pairs qtyItemn, itemTowel n, qtyTowel n and the n-th name
 * view.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.towel

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity

class ReviewTowelActivity : AppCompatActivity() {

    private lateinit var itemTowel1: RelativeLayout
    private lateinit var itemTowel2: RelativeLayout
    private lateinit var itemTowel3: RelativeLayout
    private lateinit var itemTowel4: RelativeLayout

    private lateinit var qtyTowel1: TextView
    private lateinit var qtyTowel2: TextView
    private lateinit var qtyTowel3: TextView
    private lateinit var qtyTowel4: TextView

    private lateinit var txtNameTowel: TextView
    private lateinit var txtNameTowel2: TextView
    private lateinit var txtNameTowel3: TextView
    private lateinit var txtNameTowel4: TextView

    /**
     * Quantity per towel slot, 0 until init reads it; 0 means the slot was not ordered and its row
     * is hidden.
     */
    var qtyItem1: Int = 0
    var qtyItem2: Int = 0
    var qtyItem3: Int = 0
    var qtyItem4: Int = 0

    private lateinit var txtCommentsChat: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_towel)

        val btnBack = findViewById<ImageView>(R.id.btnBackReviewTowel)
        val btnSubmit = findViewById<TextView>(R.id.btnSubmitReviewTowel)

        // Goes straight back, without saving the quantities
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                super@ReviewTowelActivity.onBackPressed()
            }
        })

        // Submit uses the views that init assigns. The listener is set first, but it cannot fire
        // before onCreate, and with it init, has finished.
        btnSubmit.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                goToChat()
            }
        })

        init()

    }

    fun init() {

        val sharedPreferences: SharedPreferences = getSharedPreferences("towel", MODE_PRIVATE)

        // Each quantity is stored as a decimal string, so a saved "2" becomes 2 here.
        qtyItem1 = sharedPreferences.getString("qtyItem1", " ").toString().toInt()
        qtyItem2 = sharedPreferences.getString("qtyItem2", " ").toString().toInt()
        qtyItem3 = sharedPreferences.getString("qtyItem3", " ").toString().toInt()
        qtyItem4 = sharedPreferences.getString("qtyItem4", " ").toString().toInt()

        qtyTowel1 = findViewById<TextView>(R.id.qtyTowel1)
        qtyTowel2 = findViewById<TextView>(R.id.qtyTowel2)
        qtyTowel3 = findViewById<TextView>(R.id.qtyTowel3)
        qtyTowel4 = findViewById<TextView>(R.id.qtyTowel4)

        itemTowel1 = findViewById<RelativeLayout>(R.id.itemTowel1)
        itemTowel2 = findViewById<RelativeLayout>(R.id.itemTowel2)
        itemTowel3 = findViewById<RelativeLayout>(R.id.itemTowel3)
        itemTowel4 = findViewById<RelativeLayout>(R.id.itemTowel4)

        txtNameTowel = findViewById<TextView>(R.id.txtNameTowel)
        txtNameTowel2 = findViewById<TextView>(R.id.txtNameTowel2)
        txtNameTowel3 = findViewById<TextView>(R.id.txtNameTowel3)
        txtNameTowel4 = findViewById<TextView>(R.id.txtNameTowel4)

        txtCommentsChat = findViewById<EditText>(R.id.txtCommentsChat)

        // A row is hidden only for exactly 0; any other value, including a negative one, stays
        // visible.
        if(qtyItem1 == 0){
            itemTowel1.visibility = View.GONE
        }

        if(qtyItem2 == 0){
            itemTowel2.visibility = View.GONE
        }

        if(qtyItem3 == 0){
            itemTowel3.visibility = View.GONE
        }

        if(qtyItem4 == 0){
            itemTowel4.visibility = View.GONE
        }

        // Labels read "Qty : " plus the number, so qtyItem3 = 2 gives "Qty : 2".
        qtyTowel1.text = "Qty : "+qtyItem1.toString()
        qtyTowel2.text = "Qty : "+qtyItem2.toString()
        qtyTowel3.text = "Qty : "+qtyItem3.toString()
        qtyTowel4.text = "Qty : "+qtyItem4.toString()

    }

    /**
     * Saves the four quantities in the same string form that init reads, so coming back to this
     * screen shows the same order.
     */
    override fun onBackPressed() {

        val sharedPreferences: SharedPreferences = getSharedPreferences("towel", MODE_PRIVATE)

        val spEditor = sharedPreferences.edit()
        spEditor.putString("qtyItem1", qtyItem1.toString())
        spEditor.putString("qtyItem2", qtyItem2.toString())
        spEditor.putString("qtyItem3", qtyItem3.toString())
        spEditor.putString("qtyItem4", qtyItem4.toString())
        // commit writes synchronously, before super.onBackPressed finishes the activity.
        spEditor.commit()

        super.onBackPressed()
    }

    /**
     * Keys for items with quantity 0 are skipped. A towel order of 2, 0, 1, 0 writes nameItem1,
     * qtyItem1, nameItem3 and qtyItem3, besides "kategori" and "comment".
     */
    fun goToChat(){

        val intent= Intent(this, ChatSocketIOActivity::class.java)
        val sharedPreferences: SharedPreferences = getSharedPreferences("chatOrder", MODE_PRIVATE)

        val spEditor = sharedPreferences.edit()
        spEditor.putString("kategori", "Towel")

        if(qtyItem1 != 0){
            spEditor.putString("nameItem1", txtNameTowel.text.toString())
        }
        if(qtyItem1 != 0){
            spEditor.putString("qtyItem1", qtyItem1.toString())
        }
        if(qtyItem2 != 0){
            spEditor.putString("nameItem2", txtNameTowel2.text.toString())
        }
        if(qtyItem2 != 0){
            spEditor.putString("qtyItem2", qtyItem2.toString())
        }
        if(qtyItem3 != 0){
            spEditor.putString("nameItem3", txtNameTowel3.text.toString())
        }
        if(qtyItem3 != 0){
            spEditor.putString("qtyItem3", qtyItem3.toString())
        }
        if(qtyItem4 != 0){
            spEditor.putString("nameItem4", txtNameTowel4.text.toString())
        }
        if(qtyItem4 != 0){
            spEditor.putString("qtyItem4", qtyItem4.toString())
        }

        spEditor.putString("comment", txtCommentsChat.text.toString())
        // Written with commit before startActivity, so the values are stored before the chat
        // screen opens.
        spEditor.commit()

        startActivity(intent)
    }

}
