/*
 * Shows a read-only summary of up to eight bath items whose quantities are stored as strings in
 * the "bath" preferences file, and hides every row whose quantity is zero. onCreate wires the two
 * buttons and then calls init, which parses the quantities and binds the lateinit views; goToChat
 * and onBackPressed both rely on that. Submitting copies the names and quantities of nonzero
 * items, plus the typed comment, into the "chatOrder" preferences and then opens the chat screen.
 * System back writes the unchanged quantities back to "bath", while the on-screen back button
 * skips that write.
 */
package com.garlevio.bojafarmstayhotel.ui.trips.service.bath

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

class ReviewBathActivity : AppCompatActivity() {
    /**
     * Item n uses the field qtyItemn, the preference key "qtyItemn" and the views itemBathn and
     * qtyBathn. Its name view is txtNameBathn, except item 1, whose name view has no suffix.
     */
    var qtyItem1 = 0
    var qtyItem2 = 0
    var qtyItem3 = 0
    var qtyItem4 = 0
    var qtyItem5 = 0
    var qtyItem6 = 0
    var qtyItem7 = 0
    var qtyItem8 = 0
    /**
     * Row containers: init hides a row when its item's quantity is zero.
     */
    private lateinit var itemBath1: RelativeLayout
    private lateinit var itemBath2: RelativeLayout
    private lateinit var itemBath3: RelativeLayout
    private lateinit var itemBath4: RelativeLayout
    private lateinit var itemBath5: RelativeLayout
    private lateinit var itemBath6: RelativeLayout
    private lateinit var itemBath7: RelativeLayout
    private lateinit var itemBath8: RelativeLayout
    private lateinit var qtyBath1: TextView
    private lateinit var qtyBath2: TextView
    private lateinit var qtyBath3: TextView
    private lateinit var qtyBath4: TextView
    private lateinit var qtyBath5: TextView
    private lateinit var qtyBath6: TextView
    private lateinit var qtyBath7: TextView
    private lateinit var qtyBath8: TextView
    private lateinit var txtNameBath: TextView
    private lateinit var txtNameBath2: TextView
    private lateinit var txtNameBath3: TextView
    private lateinit var txtNameBath4: TextView
    private lateinit var txtNameBath5: TextView
    private lateinit var txtNameBath6: TextView
    private lateinit var txtNameBath7: TextView
    private lateinit var txtNameBath8: TextView
    private lateinit var txtCommentsChat: EditText
    /**
     * Sets the listeners before init runs, but neither listener can fire until onCreate returns,
     * so the lateinit views are bound by the time a click arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_bath)
        val btnBack = findViewById<ImageView>(R.id.btnBackReviewBath)
        val btnSubmit = findViewById<TextView>(R.id.btnSubmitReviewBath)
        // The back button leaves without saving the quantities again
        btnBack.setOnClickListener { super.onBackPressed() }
        btnSubmit.setOnClickListener { goToChat() }
        init()
    }

    fun init() {
        val sharedPreferences = getSharedPreferences("bath", MODE_PRIVATE)
        // Each quantity is kept as a string and parsed back to an Int here. For example, a stored
        // "3" becomes 3.
        qtyItem1 = sharedPreferences.getString("qtyItem1", " ").toString().toInt()
        qtyItem2 = sharedPreferences.getString("qtyItem2", " ").toString().toInt()
        qtyItem3 = sharedPreferences.getString("qtyItem3", " ").toString().toInt()
        qtyItem4 = sharedPreferences.getString("qtyItem4", " ").toString().toInt()
        qtyItem5 = sharedPreferences.getString("qtyItem5", " ").toString().toInt()
        qtyItem6 = sharedPreferences.getString("qtyItem6", " ").toString().toInt()
        qtyItem7 = sharedPreferences.getString("qtyItem7", " ").toString().toInt()
        qtyItem8 = sharedPreferences.getString("qtyItem8", " ").toString().toInt()
        qtyBath1 = findViewById(R.id.qtyBath1)
        qtyBath2 = findViewById(R.id.qtyBath2)
        qtyBath3 = findViewById(R.id.qtyBath3)
        qtyBath4 = findViewById(R.id.qtyBath4)
        qtyBath5 = findViewById(R.id.qtyBath5)
        qtyBath6 = findViewById(R.id.qtyBath6)
        qtyBath7 = findViewById(R.id.qtyBath7)
        qtyBath8 = findViewById(R.id.qtyBath8)
        itemBath1 = findViewById(R.id.itemBath1)
        itemBath2 = findViewById(R.id.itemBath2)
        itemBath3 = findViewById(R.id.itemBath3)
        itemBath4 = findViewById(R.id.itemBath4)
        itemBath5 = findViewById(R.id.itemBath5)
        itemBath6 = findViewById(R.id.itemBath6)
        itemBath7 = findViewById(R.id.itemBath7)
        itemBath8 = findViewById(R.id.itemBath8)
        txtNameBath = findViewById(R.id.txtNameBath)
        txtNameBath2 = findViewById(R.id.txtNameBath2)
        txtNameBath3 = findViewById(R.id.txtNameBath3)
        txtNameBath4 = findViewById(R.id.txtNameBath4)
        txtNameBath5 = findViewById(R.id.txtNameBath5)
        txtNameBath6 = findViewById(R.id.txtNameBath6)
        txtNameBath7 = findViewById(R.id.txtNameBath7)
        txtNameBath8 = findViewById(R.id.txtNameBath8)
        txtCommentsChat = findViewById(R.id.txtCommentsChat)
        // Only zero rows change visibility, to GONE, so they take no space in the layout. Nonzero
        // rows keep whatever visibility the layout gives them.
        if (qtyItem1 == 0) itemBath1.visibility = View.GONE
        if (qtyItem2 == 0) itemBath2.visibility = View.GONE
        if (qtyItem3 == 0) itemBath3.visibility = View.GONE
        if (qtyItem4 == 0) itemBath4.visibility = View.GONE
        if (qtyItem5 == 0) itemBath5.visibility = View.GONE
        if (qtyItem6 == 0) itemBath6.visibility = View.GONE
        if (qtyItem7 == 0) itemBath7.visibility = View.GONE
        if (qtyItem8 == 0) itemBath8.visibility = View.GONE
        // Labels are set for all eight items, hidden ones included. For example, qtyItem2 = 3
        // displays "Qty : 3".
        qtyBath1.text = "Qty : $qtyItem1"
        qtyBath2.text = "Qty : $qtyItem2"
        qtyBath3.text = "Qty : $qtyItem3"
        qtyBath4.text = "Qty : $qtyItem4"
        qtyBath5.text = "Qty : $qtyItem5"
        qtyBath6.text = "Qty : $qtyItem6"
        qtyBath7.text = "Qty : $qtyItem7"
        qtyBath8.text = "Qty : $qtyItem8"
    }

    /**
     * Writes back the same values init read, under the same keys, because nothing on this screen
     * changes them. commit writes synchronously and finishes before super.onBackPressed closes the
     * activity.
     */
    override fun onBackPressed() {
        val editor = getSharedPreferences("bath", MODE_PRIVATE).edit()
        editor.putString("qtyItem1", qtyItem1.toString())
        editor.putString("qtyItem2", qtyItem2.toString())
        editor.putString("qtyItem3", qtyItem3.toString())
        editor.putString("qtyItem4", qtyItem4.toString())
        editor.putString("qtyItem5", qtyItem5.toString())
        editor.putString("qtyItem6", qtyItem6.toString())
        editor.putString("qtyItem7", qtyItem7.toString())
        editor.putString("qtyItem8", qtyItem8.toString())
        editor.commit()
        super.onBackPressed()
    }

    /**
     * Writes to "chatOrder" without clearing it first, so keys for zero-quantity items keep
     * whatever values the file already holds. For example, with qtyItem1 = 2 and qtyItem2 = 0,
     * only nameItem1 and qtyItem1 are written among the item keys.
     */
    fun goToChat() {
        val intent = Intent(this, ChatSocketIOActivity::class.java)
        val editor = getSharedPreferences("chatOrder", MODE_PRIVATE).edit()
        // The category is written on every submit regardless of which items are present.
        editor.putString("kategori", "Bath & Aminities")
        // The name comes from the displayed TextView's current text, so it matches what the layout
        // shows for that row.
        if (qtyItem1 != 0) editor.putString("nameItem1", txtNameBath.text.toString())
        if (qtyItem1 != 0) editor.putString("qtyItem1", qtyItem1.toString())
        if (qtyItem2 != 0) editor.putString("nameItem2", txtNameBath2.text.toString())
        if (qtyItem2 != 0) editor.putString("qtyItem2", qtyItem2.toString())
        if (qtyItem3 != 0) editor.putString("nameItem3", txtNameBath3.text.toString())
        if (qtyItem3 != 0) editor.putString("qtyItem3", qtyItem3.toString())
        if (qtyItem4 != 0) editor.putString("nameItem4", txtNameBath4.text.toString())
        if (qtyItem4 != 0) editor.putString("qtyItem4", qtyItem4.toString())
        if (qtyItem5 != 0) editor.putString("nameItem5", txtNameBath5.text.toString())
        if (qtyItem5 != 0) editor.putString("qtyItem5", qtyItem5.toString())
        if (qtyItem6 != 0) editor.putString("nameItem6", txtNameBath6.text.toString())
        if (qtyItem6 != 0) editor.putString("qtyItem6", qtyItem6.toString())
        if (qtyItem7 != 0) editor.putString("nameItem7", txtNameBath7.text.toString())
        if (qtyItem7 != 0) editor.putString("qtyItem7", qtyItem7.toString())
        if (qtyItem8 != 0) editor.putString("nameItem8", txtNameBath8.text.toString())
        if (qtyItem8 != 0) editor.putString("qtyItem8", qtyItem8.toString())
        // The comment is always written, even when the field is empty, so it replaces any earlier
        // value in "chatOrder".
        editor.putString("comment", txtCommentsChat.text.toString())
        // commit finishes writing before startActivity is called, so the stored order is complete
        // before the next screen begins.
        editor.commit()
        startActivity(intent)
    }
}
