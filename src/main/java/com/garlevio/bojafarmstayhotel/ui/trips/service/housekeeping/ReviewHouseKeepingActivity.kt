/*
 * Shows the housekeeping quantity chosen on the previous screen and sends it, with a typed
 * comment, to the chat screen. init reads qtyItem1 from the "housekeeping" preferences, hides the
 * item row when it is 0 and labels the quantity, so 3 becomes "Qty : 3". Submitting fills the
 * "chatOrder" preferences with the category, item name, quantity and comment, then starts
 * ChatSocketIOActivity. The system back action stores the count again before leaving.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.housekeeping

import android.annotation.SuppressLint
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

class ReviewHouseKeepingActivity : AppCompatActivity() {

    @SuppressLint("CommitPrefEdits")

    private lateinit var itemHK1: RelativeLayout

    private lateinit var qtyHK1: TextView
    private lateinit var txtNameHK: TextView
    private lateinit var txtCommentsChat: EditText

    var qtyItem1: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_house_keeping)

        val btnBack = findViewById<ImageView>(R.id.btnBackReviewHK)
        val btnSubmitReviewHK = findViewById<TextView>(R.id.btnSubmitReviewHK)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSubmitReviewHK.setOnClickListener {
            goToChat()
        }

        init()
    }

    fun init() {

        val shared1 = getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
        // Requires a numeric string under "qtyItem1"; when the key is absent, the single-space
        // default fails parseInt with a NumberFormatException.
        qtyItem1 =
            Integer.parseInt(shared1?.getString("qtyItem1", " ").toString())

        qtyHK1 = this.findViewById(R.id.qtyHK1)

        itemHK1 = this.findViewById(R.id.itemHK1)

        txtNameHK = this.findViewById(R.id.txtNameHK)
        txtCommentsChat = this.findViewById(R.id.txtCommentsChat)

        if (qtyItem1 == 0) {
            itemHK1.visibility = View.GONE

        }

        qtyHK1.text = "Qty : " + qtyItem1

    }

    /**
     * Writes the current quantity back to "housekeeping" before leaving. The back button calls
     * super.onBackPressed(), which skips this write.
     */
    override fun onBackPressed() {

        @SuppressLint("CommitPrefEdits", "PrivateResource") val shared =
            getSharedPreferences("housekeeping", Context.MODE_PRIVATE)
        val editor = shared!!.edit()
        editor.putString("qtyItem1", qtyItem1.toString())
        editor.commit()

        super.onBackPressed()
    }

    fun goToChat() {
        val intent = Intent(this, ChatSocketIOActivity::class.java)
        val shared = getSharedPreferences("chatOrder", Context.MODE_PRIVATE)
        val editor = shared!!.edit()
        editor.putString("kategori", "House Keeping")

        // Name and quantity are added only for a non-zero count, so for a zero count "chatOrder"
        // carries just kategori and comment. The previous screen clears it beforehand, so no
        // earlier item lingers.
        if (qtyItem1 != 0) {
            editor.putString("nameItem1", txtNameHK.text.toString())
        }

        if (qtyItem1 != 0) {
            editor.putString("qtyItem1", qtyItem1.toString())
        }

        editor.putString("comment", txtCommentsChat.text.toString())
        // commit writes synchronously, so the values are stored before startActivity runs.
        editor.commit()

        startActivity(intent)
    }
}
