/*
 * Shows a review of three bedding items whose quantities are read from the "bedding" preferences,
 * hiding each item whose quantity is zero. onCreate inflates the layout, wires the back and submit
 * buttons, then calls init, which parses the quantities and binds the views. Submitting copies the
 * category, the names and quantities of nonzero items and the comment into the "chatOrder"
 * preferences, then opens the chat screen. The system back action writes the quantities back to
 * "bedding" before leaving.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.bedding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.ui.chat.socketIO.ChatSocketIOActivity

class ReviewBeddingActivity : AppCompatActivity() {
    /**
     * Quantities parsed in init; zero hides the matching row and leaves that item out of the chat
     * order.
     */
    var qtyItem1 = 0
    var qtyItem2 = 0
    var qtyItem3 = 0
    private lateinit var qtyBedding1: TextView
    private lateinit var qtyBedding2: TextView
    private lateinit var qtyBedding3: TextView
    private lateinit var itemBedding1: RelativeLayout
    private lateinit var itemBedding2: RelativeLayout
    private lateinit var itemBedding3: RelativeLayout
    private lateinit var txtNamePillow: TextView
    private lateinit var txtNamePillow2: TextView
    private lateinit var txtNamePillow3: TextView
    private lateinit var txtCommentsChat: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_bedding)
        val btnBack: ImageView = findViewById(R.id.btnBackReviewBedding)
        val btnSubmit: TextView = findViewById(R.id.btnSubmitReviewBedding)
        // Goes back without saving the quantities
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSubmit.setOnClickListener {
            goToChat()
        }

        // init must run after setContentView because it looks up views; it also assigns the
        // lateinit fields that goToChat reads, so submit depends on it having run.
        init()

    }

    fun init(){
        val spref = getSharedPreferences("bedding", Context.MODE_PRIVATE)
        // Each quantity is stored as a string and parsed here; for example, "2" gives 2, and row 1
        // stays visible with "Qty : 2".
        qtyItem1 = spref.getString("qtyItem1", " ").toString().toInt()
        qtyItem2 = spref.getString("qtyItem2", " ").toString().toInt()
        qtyItem3 = spref.getString("qtyItem3", " ").toString().toInt()

        qtyBedding1 = findViewById(R.id.qtyBedding1)
        qtyBedding2 = findViewById(R.id.qtyBedding2)
        qtyBedding3 = findViewById(R.id.qtyBedding3)
        itemBedding1 = findViewById(R.id.itemBedding1)
        itemBedding2 = findViewById(R.id.itemBedding2)
        itemBedding3 = findViewById(R.id.itemBedding3)
        txtNamePillow = findViewById(R.id.txtNamePillow)
        txtNamePillow2 = findViewById(R.id.txtNamePillow2)
        txtNamePillow3 = findViewById(R.id.txtNamePillow3)
        txtCommentsChat = findViewById(R.id.txtCommentsChat)

        if (qtyItem1==0){
            itemBedding1.visibility = View.GONE
        }
        if (qtyItem2==0){
            itemBedding2.visibility = View.GONE
        }
        if (qtyItem3==0){
            itemBedding3.visibility = View.GONE
        }

        qtyBedding1.text = "Qty : "+qtyItem1.toString()
        qtyBedding2.text = "Qty : "+qtyItem2.toString()
        qtyBedding3.text = "Qty : "+qtyItem3.toString()
    }

    /**
     * The system back action reaches this method, but the back button does not, because it calls
     * the superclass directly. It stores the same quantities init read, as strings, and commit
     * finishes the write before the screen closes.
     */
    override fun onBackPressed() {
        val spref = getSharedPreferences("bedding",Context.MODE_PRIVATE)
        val editor=spref.edit()
        editor.putString("qtyItem1",qtyItem1.toString())
        editor.putString("qtyItem2",qtyItem2.toString())
        editor.putString("qtyItem3",qtyItem3.toString())
        editor.commit()
        super.onBackPressed()
    }

    fun goToChat(){
        val myIntent = Intent(this, ChatSocketIOActivity::class.java)
        val spref = this.getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
        val editor=spref.edit()
        editor.putString("kategori", "Bedding & Pillow")

        // Name and quantity keys are written only for nonzero items; for example, quantities 1, 0
        // and 3 write nameItem1, qtyItem1, nameItem3 and qtyItem3.
        if (qtyItem1!=0)
            editor.putString("nameItem1", txtNamePillow.text.toString())
        if (qtyItem1!=0)
            editor.putString("qtyItem1",qtyItem1.toString())
        if (qtyItem2!=0)
            editor.putString("nameItem2", txtNamePillow2.text.toString())
        if (qtyItem2!=0)
            editor.putString("qtyItem2",qtyItem2.toString())
        if (qtyItem3!=0)
            editor.putString("nameItem3", txtNamePillow3.text.toString())
        if (qtyItem3!=0)
            editor.putString("qtyItem3",qtyItem3.toString())

        editor.putString("comment", txtCommentsChat.text.toString())
        // commit writes synchronously, so the values are stored before the chat screen starts.
        editor.commit()
        startActivity(myIntent)
    }
}
