/*
 * Shows the logged-in user's id as a square QR code sized to the screen width. onCreate loads the
 * layout and wires the back button, then init reads the id from the "userLogin" preferences,
 * encodes it with ZXing and puts the bitmap into the image view.
 */
package com.garlevio.bojafarmstayhotel.ui.account.cardmember

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.bojafarmstayhotel.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder

class CardMemberActivity : AppCompatActivity() {

    private lateinit var qrCode : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_member)

        val btnBack = findViewById<ImageView>(R.id.btnBackCardMember)
        btnBack.setOnClickListener {
            onBackPressed()
        }

        // Must follow setContentView, since init looks up views in that layout.
        init()

    }

    fun init(){
        qrCode = findViewById(R.id.qrCode)
        val sharedPreference:SharedPreferences = this.getSharedPreferences("userLogin",Context.MODE_PRIVATE)
        // With no stored id, the single-space default is encoded, so a QR code is still shown.
        val userId = sharedPreference.getString("userId"," ")

        val multiFormatWriter = MultiFormatWriter()
        val barcodeEncoder = BarcodeEncoder()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Screen width in pixels is used for both sides, so a 1080-pixel-wide screen gives a 1080
        // by 1080 code.
        val width = displayMetrics.widthPixels

        try {
            val bitMatrix: BitMatrix = multiFormatWriter.encode(userId, BarcodeFormat.QR_CODE,width,width)
            val bitmap: Bitmap = barcodeEncoder.createBitmap(bitMatrix)
            qrCode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

}
