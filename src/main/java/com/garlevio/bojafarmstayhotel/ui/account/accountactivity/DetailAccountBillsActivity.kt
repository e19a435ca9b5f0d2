/*
 * Shows one account bill and can export it as a one-page PDF invoice. init binds the views, reads
 * the login and selected-bill preference files, builds a session request and starts the detail
 * fetch on the IO dispatcher; the rows come back to onGetDataDetailAA, which fills the
 * RecyclerView. downloadPDF draws the invoice on a PdfDocument canvas from the text on screen, the
 * amount fields (tax, service, total, balance and others) and the per-row values in the
 * "dataTransactionDownload" preference file. It then writes the file to the external storage root
 * and offers openPDF. The shared filename field means downloadPDF must run before openPDF, and
 * leaving the screen clears both download preference files.
 */
package com.garlevio.bojafarmstayhotel.ui.account.accountactivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.TransactionDetailAAResponse
import com.garlevio.bojafarmstayhotel.ui.adapter.ListDetailAATransactionAdapter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

/**
 * Screen for one bill; all drawing, networking callbacks and preference access run inside this
 * activity, sharing the fields below.
 */
class DetailAccountBillsActivity  : AppCompatActivity () {

    /**
     * Bound in init; downloadPDF reads their current text, so the PDF shows whatever the screen
     * holds when the button is pressed.
     */
    internal lateinit var txtRoomName: TextView
    internal lateinit var txtPoint: TextView
    internal lateinit var txtPrice: TextView
    internal lateinit var txtReservationNumber: TextView
    internal lateinit var txtGuestName: TextView
    internal lateinit var txtCheckIn: TextView
    internal lateinit var txtCheckOut: TextView
    internal lateinit var txtPaymentType: TextView
    internal lateinit var txtAddress: TextView
    /**
     * Pressing it calls downloadPDF, which draws and saves the invoice.
     */
    private lateinit var btnDownloadPDF: TextView

    internal lateinit var txtRoomType: TextView
    internal lateinit var txtBedType: TextView
    internal lateinit var txtBuildingName: TextView
    internal lateinit var txtRoomNumber: TextView
    internal lateinit var txtRoomRate: TextView


    private lateinit var btnBack: ImageView

    val api = ApiFactory.apiService
    /**
     * Backing list handed to the adapter; onGetDataDetailAA clears and refills it, so it only ever
     * holds the latest non-empty answer.
     */
    private var listTransaction = ArrayList<TransactionDetailAAResponse>()


    /**
     * Last non-empty list received; copied into listTransaction.
     */
    private var dataTransaction: List<TransactionDetailAAResponse>? = null

    /**
     * Set by downloadPDF and reused by openPDF to rebuild the same File, so openPDF only finds the
     * PDF after a download.
     */
    var filename: String = ""
    /**
     * Page size in PDF points; downloadPDF resets pageHeight to 950 and adds 30 per row. With a
     * width of 792, right-aligned text ends at x 762 (a 30-point margin) and centred text uses x
     * 396 (half the width).
     */
    var pageHeight = 950
    var pagewidth = 792
    private val PERMISSION_REQUEST_CODE = 200



    var tax : String  = "0"
    var service : String  = "0"
    var total : String  = "0"
    var balance : String = "0"
    var totalDeposite : String = "0"
    /**
     * Overwritten from the "Checkout" key in the "downloadPDF" preference file on every download.
     */
    var checkout : String = "0"
    var cashier : String = ""
    var billNo : String = ""
    /**
     * The literal text "null" marks a missing hotel bill number; downloadPDF compares against it
     * to choose a one-line or two-line bill number.
     */
    var billHotel : String = "null"
    var addressCompany : String = ""




    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_account_bills)

        init()
    }

    /**
     * Binds views and listeners, then fetches the bill detail, then asks for storage permissions.
     * The fetch is launched before the permission check, so it runs whether or not permission is
     * granted.
     */
    fun init() {
        txtRoomName = findViewById(R.id.txtRoomName)
        txtPoint = findViewById(R.id.txtPoint)
        txtPrice = findViewById(R.id.txtPrice)
        txtReservationNumber = findViewById(R.id.txtReservationNumber)
        txtGuestName = findViewById(R.id.txtGuestName)
        txtCheckIn = findViewById(R.id.txtCheckIn)
        txtCheckOut = findViewById(R.id.txtCheckOut)
        txtPaymentType = findViewById(R.id.txtPaymentType)
        txtAddress = findViewById(R.id.txtAddress)
        btnDownloadPDF = findViewById(R.id.btnDownloadPDF)


        txtRoomType = findViewById(R.id.txtRoomType)
        txtBedType = findViewById(R.id.txtBedType)
        txtBuildingName = findViewById(R.id.txtBuildingName)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtRoomRate = findViewById(R.id.txtRoomRate)


        btnBack = findViewById(R.id.btnBack)

        // Both lines look up the same RecyclerView; the fixed size and vertical layout are set
        // before any adapter arrives.
        findViewById<RecyclerView>(R.id.rvTranscation).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvTranscation).layoutManager = LinearLayoutManager(this)

        btnBack.setOnClickListener {

            // Clears both download preference files with commit, which writes synchronously,
            // before leaving. Calling super.onBackPressed skips the override below, but the
            // clearing it would do has already happened here.
            val sharedPreferences = this.getSharedPreferences(
                "downloadPDF",
                Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()
            editor.clear()

            editor.commit()

            val sharedPreferences1 = this.getSharedPreferences(
                "dataTransactionDownload",
                Context.MODE_PRIVATE
            )
            val editor1 = sharedPreferences1.edit()
            editor1.clear()

            editor1.commit()

            super.onBackPressed()

        }

        btnDownloadPDF.setOnClickListener{
            downloadPDF()
        }

        val sharedPreferences = this.getSharedPreferences(
            "userLogin",
            Context.MODE_PRIVATE
        )

        // Both default to a single space, which is sent as-is when the user is not logged in.
        val accessToken = sharedPreferences.getString("accessToken", " ")
        val userId = sharedPreferences.getString("userId", " ")

        val sharedPreferencesDetailTransaction = this.getSharedPreferences(
            "detailAccountActivity",
            Context.MODE_PRIVATE
        )

        // Selected bill id, defaulting to "0"; toInt below throws NumberFormatException if the
        // stored text is not an integer.
        val id = sharedPreferencesDetailTransaction.getString("id", "0")


        // Request timestamp in UTC, formatted as "yyyy-MM-dd HH:mm:ss".
        val currentDateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = currentDateTime
        val payload = RoomRequest()
        payload.session = session

        id?.let {
            getDetailAA(payload, accessToken.toString(), it.toInt())
        }




        // On API 23 and later, the first missing permission triggers a request for both with code
        // 100 and ends the loop. onRequestPermissionsResult does nothing with the answer, so later
        // code does not wait for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val permissions = arrayOf<String>(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                        permissions,
                        100
                    )
                    return
                }
            }

        }
    }

    /**
     * System back does the same clearing as btnBack, so the next visit starts with empty download
     * values.
     */
    override fun onBackPressed() {
        val sharedPreferences = this.getSharedPreferences(
            "downloadPDF",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.clear()

        editor.commit()

        val sharedPreferences1 = this.getSharedPreferences(
            "dataTransactionDownload",
            Context.MODE_PRIVATE
        )
        val editor1 = sharedPreferences1.edit()
        editor1.clear()

        editor1.commit()

        super.onBackPressed()
    }

    /**
     * Draws the whole invoice on one page with absolute coordinates and one Paint. Row values and
     * checkout come from preferences; all other values come from fields and TextViews. It then
     * writes the file and shows a dialog. On non-numeric amounts or unparseable row dates it
     * throws before anything is written.
     */
    @SuppressLint("SimpleDateFormat")
    fun downloadPDF() {


        // Reset first so repeated downloads do not keep growing the page by 30 points per row.
        pageHeight = 950

        val date = Date();
        val dateFormat: DateFormat = SimpleDateFormat("dd MMMM yyyy hh:mm:ss a", Locale.ENGLISH)
        val strDate: String = dateFormat.format(date).toString()
        Log.e("TAG", "Date Now : $strDate")

        Log.e("TAG", "DETAIL : downloadPDF ${total}")

        // Guest name, a space, the print time and a fixed suffix. No extension is added, and the
        // print time contains colons and spaces.
        filename = "${txtGuestName.text} ${strDate}-GreenHillLodge"

        val sharedPreferences = this.getSharedPreferences(
            "downloadPDF",
            Context.MODE_PRIVATE
        )




        val roomCharge = sharedPreferences.getString("roomCharge", " ")
        val roomChargeRefNo = sharedPreferences.getString("roomChargeRefNo", " ")
        val roomChargecDate = sharedPreferences.getString("roomChargecDate", " ")
        // checkout comes from preferences, while tax, service, total, balance and totalDeposite
        // are the fields as they stand.
        checkout = sharedPreferences.getString("Checkout", "0").toString()

        val sharedPreferencesDataTransaction = this.getSharedPreferences(
            "dataTransactionDownload",
            Context.MODE_PRIVATE
        )
        // A missing key gives 0 rows, which makes both loops below empty ranges (0..-1).
        // Non-numeric text throws NumberFormatException.
        val dataSize = sharedPreferencesDataTransaction.getString("dataSize", "0")?.toInt()
        Log.e("TAG", "dataSize: $dataSize")




        // every transaction row makes the page 30 points taller
        for (i in 0..dataSize!!-1){
            // Example: 3 rows give 950 + 3 × 30 = 1040 points, which matches the 30-point step of
            // yAxis below.
            pageHeight += 30

        }


        // Creating an object variable
        // for our PDF document.
        val pdfDocument = PdfDocument()

        // two variables for paint "paint" is used
        // for drawing shapes and we will use "title"
        // for adding text in our PDF file.
        val paint = Paint()
        // A single Paint is reused for all text. Typeface, colour, size and alignment persist
        // between calls, so each block sets all four again.
        val title = Paint()


        // Creating a page info with the page width
        // and height. after creating a page
        // we will pass our pageInfo to page.
        val mypageInfo = PdfDocument.PageInfo.Builder(pagewidth, pageHeight, 1).create()



        // The logo is scaled to 120×84 without filtering and drawn at (30, 40). The header text at
        // x 170 sits right of its 150-point edge.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_dip)
        val scaledbmp = Bitmap.createScaledBitmap(bitmap, 120, 84, false)


        // below line is used for setting
        // start page for our PDF file.
        val myPage = pdfDocument.startPage(mypageInfo)

        // creating a variable for canvas
        // from our page of PDF.
        val canvas: Canvas = myPage.canvas

        // below line is used to draw our image on our PDF file.
        // the first parameter of our drawbitmap method is
        // our bitmap
        // second parameter is position from left
        // third parameter is position from top and last
        // one is our variable for paint.
        canvas.drawBitmap(scaledbmp, 30F, 40F, paint)


        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))

        title.setTextSize(15F)

        title.setColor(ContextCompat.getColor(
            this,
            R.color.colorPrimary
        ))
        canvas.drawText("Green Hill", 170.0f, 80.0f, title)
        canvas.drawText("Lodge", 170.0f, 100.0f, title)

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15f)

        // With right alignment, x 762 is where the text ends, so the address and cashier hug the
        // right margin.
        title.setTextAlign(Paint.Align.RIGHT)

        canvas.drawText(addressCompany, 762.0f, 80.0f, title)
        canvas.drawText(cashier, 762.0f, 100.0f, title)

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText("Handle By : ${cashier}", 30.0f, 160.0f, title)

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15f)

        title.setTextAlign(Paint.Align.RIGHT)

        canvas.drawText("Print Date: $strDate", 762.0f, 160.0f, title)
        //Divider
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.gray
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.LEFT)
        // Gray rule under the header at y 175.
        canvas.drawText(
            "_________________________________________________________________________________________________________",
            30F,
            175F,
            title
        )


        //GUEST INFORMATION
        //label
        //name
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        // The guest, room and bill blocks share one grid. Labels start at x 30/330/550, colons at
        // 130/430/650, and values at 140/440, or end at 762 for the right-aligned bill values.
        // Rows use y 210, 240, 260 and 280.
        canvas.drawText("Guest Name", 30F, 210F, title)


        //checkIn
        canvas.drawText("Check In Date", 30F, 240F, title)


        //cehckOut
        canvas.drawText("Check Out Date", 30F, 260F, title)

        //address
        canvas.drawText("Address", 30F, 280F, title)

        //label
        //comma
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText(":", 130F, 210F, title)


        //checkIn
        canvas.drawText(":", 130F, 240F, title)


        //cehckOut
        canvas.drawText(":", 130F, 260F, title)

        //address
        canvas.drawText(":", 130F, 280F, title)

        //GUEST INFORMATION
        //value
        //name
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText(txtGuestName.text.toString(), 140F, 210F, title)


        //checkIn
        canvas.drawText(txtCheckIn.text.toString(), 140F, 240F, title)


        //cehckOut
        canvas.drawText(txtCheckOut.text.toString(), 140F, 260F, title)


        //address
        canvas.drawText(txtAddress.text.toString(), 140F, 280F, title)

        //Room Information
        //label
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        // Two-line label at y 200 and 220; its single colon and value sit between them at 210.
        canvas.drawText("Room Number /", 330F, 200F, title)

        canvas.drawText("Room Before", 330F, 220F, title)


        //room Type
        canvas.drawText("Room Type", 330F, 240F, title)


        //bedType
        canvas.drawText("Bed Type", 330F, 260F, title)

        //paymentType
        canvas.drawText("Payment Type", 330F, 280F, title)

        //comma
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)
        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText(":", 430F, 210F, title)

        canvas.drawText(":", 430F, 240F, title)


        //bedType
        canvas.drawText(":", 430F, 260F, title)


        //paymentType
        canvas.drawText(":", 430F, 280F, title)


        //Room Information
        //value

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        //roomNumber
        canvas.drawText(txtRoomNumber.text.toString(), 440F, 210F, title)

        //roomType
        canvas.drawText(txtRoomType.text.toString(), 440F, 240F, title)


        //bedType
        canvas.drawText(txtBedType.text.toString(), 440F, 260F, title)



        //paymentType
        canvas.drawText(txtPaymentType.text.toString(), 440F, 280F, title)



        //Bill Information
        //label
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText("Bill No", 550F, 200F, title)

        canvas.drawText("/ Bill Hotel", 550F, 220F, title)


        //roomRate
        canvas.drawText("Room Rate", 550F, 240F, title)



        Log.e("TAG", "BALANCE PDF : ${balance}")
        //totalDeposite
        canvas.drawText("Total Deposite", 550F, 260F, title)


        //balance
        canvas.drawText("Balance", 550F, 280F, title)

        //comma
        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText(":", 650F, 210F, title)

        canvas.drawText(":", 650F, 240F, title)


        //totalDeposite
        canvas.drawText(":", 650F, 260F, title)


        //balance
        canvas.drawText(":", 650F, 280F, title)



        //Bill Information
        //value

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)



        // setCurrencyFormat throws NumberFormatException if balance or totalDeposite is not
        // numeric.
        val newBalance = setCurrencyFormat(balance)

        // Worked value: totalDeposite "1500000" formats to "1,500,000.00" in an English locale.
        // Dropping the last two characters gives "1,500,000.", which is drawn as "Rp.1,500,000.-".
        val newTotalDeposite = setCurrencyFormat(totalDeposite)

        title.setTextAlign(Paint.Align.RIGHT)
        // With no hotel bill number, billNo alone is drawn at y 210, level with the colon.
        // Otherwise billNo goes to 200 and "/ billHotel" to 220, matching the two-line label.
        if(billHotel.equals("null")) {
            canvas.drawText(billNo, 762F, 210F, title)
        }else{

            //billNo
            canvas.drawText(billNo, 762F, 200F, title)

            //billHotel
            canvas.drawText("/ ${billHotel}", 762F, 220F, title)

        }

        //roomRate
        canvas.drawText(txtRoomRate.text.toString(), 762F, 240F, title)


        //totalDeposite
        canvas.drawText("Rp." + newTotalDeposite?.substring(0,newTotalDeposite.length - 2) + "-", 762F, 260F, title)



        //balance
        canvas.drawText("Rp." + newBalance?.substring(0,newBalance.length - 2) + "-", 762F, 280F, title)


        //Divider
        //
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.LEFT)
        // Two bold dashed rules at y 320 and 350 frame the table header, whose baseline is 335.
        canvas.drawText(
            "--------------------------------------------------------------------------------------------------------------------------",
            30F,
            320F,
            title
        )

        canvas.drawText(
            "--------------------------------------------------------------------------------------------------------------------------",
            30F,
            350F,
            title
        )

        //TABLE HEADER
        //LABEL
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)
        canvas.drawText("Date", 100F, 335F, title)
        canvas.drawText("Description/Voucher", 230F, 335F, title)
        canvas.drawText("Bill Number", 420F, 335F, title)
        canvas.drawText("Debit", 580F, 335F, title)
        canvas.drawText("Credit", 670F, 335F, title)


        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.LEFT)
        // This rule at y 380 lands exactly where the first row's own rule goes (365 + 15), so with
        // rows present the two overlap.
        canvas.drawText(
            "--------------------------------------------------------------------------------------------------------------------------",
            30F,
            380F,
            title
        )


        // Baseline of the first row; after n rows it is 365 + 30n, which is where the totals and
        // footer are anchored.
        var yAxis = 365F


        // Rows are read by index from 0 to dataSize − 1. Each index has its own set of keys, so
        // every index below dataSize is expected to be present.
        for (i in 0..dataSize-1){


            Log.e("TAG", "---------------------------")
            Log.e("TAG", "---------------------------")

            //data
            val date = sharedPreferencesDataTransaction.getString("itemDate${i}", "")
            // Missing keys give empty text for the date, description, bill number and type, and
            // "0" for the amount.
            val description = sharedPreferencesDataTransaction.getString("itemDescription${i}", "")
            val billNumber = sharedPreferencesDataTransaction.getString("itemBillNo${i}", "")
            val type = sharedPreferencesDataTransaction.getString("itemType${i}", "")
            val amount = sharedPreferencesDataTransaction.getString("itemAmount${i}", "0")

            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

            title.setColor(ContextCompat.getColor(
                this,
                R.color.black
            ))
            title.setTextSize(12F)

            val inputPattern = "yyyy-MM-DD"
            val outputPattern = "dd MMMM yyyy"
            // Each itemDate must parse with inputFormat; parse throws ParseException on text it
            // cannot read, such as the empty default. The date1!! assertion requires a non-null
            // result.
            val inputFormat = SimpleDateFormat(inputPattern, Locale.ENGLISH)

            val outputFormat = SimpleDateFormat(outputPattern, Locale.ENGLISH)

            val date1 = inputFormat.parse(date.toString())
            val str = outputFormat.format(date1!!)
            // Centred columns: the raw date text at x 115, the bill number at 450 and the amount
            // at 595 or 688, under the Debit and Credit headers.
            title.setTextAlign(Paint.Align.CENTER)
            canvas.drawText(date.toString(), 115F, yAxis, title)
            canvas.drawText(billNumber.toString(), 450F, yAxis, title)
            // Only the exact type "D" goes to the Debit column; any other value, including empty,
            // goes to Credit.
            if(type.toString().equals("D")) {
                canvas.drawText(amount.toString(), 595F, yAxis, title)
            }else{
                canvas.drawText(amount.toString(), 688F, yAxis, title)
            }

            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

            title.setColor(ContextCompat.getColor(
                this,
                R.color.black
            ))
            title.setTextSize(12F)
            title.setTextAlign(Paint.Align.LEFT)
            // The description is left-aligned from x 200, so long text runs into the bill number
            // column.
            canvas.drawText(description.toString(), 200F, yAxis, title)

            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

            title.setColor(ContextCompat.getColor(
                this,
                R.color.black
            ))
            title.setTextSize(15F)

            title.setTextAlign(Paint.Align.LEFT)
            // Each row gets a rule 15 points below its baseline, halfway to the next row.
            canvas.drawText(
                "--------------------------------------------------------------------------------------------------------------------------",
                30F,
                yAxis + 15,
                title
            )

            yAxis+=30F

        }


        //Ending
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.LEFT)

        //label
        canvas.drawText("Tax", 565F, yAxis+10, title)

        canvas.drawText("Service", 565F, yAxis+30, title)

        canvas.drawText("Total", 565F, yAxis+50, title)

        canvas.drawText("Checkout", 565F, yAxis+70, title)

        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
            title.setTextSize(12F)

        title.setTextAlign(Paint.Align.RIGHT)

        // Formatted like the bill values but with "Rp. " and a space. Example: tax "25000" →
        // "25,000.00" → "Rp. 25,000.-".
        val newTax = setCurrencyFormat(tax)

        val newService = setCurrencyFormat(service)

        val newTotal = setCurrencyFormat(total)

        val newCheckOut = setCurrencyFormat(checkout)


        //value
        //num
        canvas.drawText("Rp. " + newTax?.substring(0,newTax.length - 2) + "-", 700F, yAxis+10, title)

        //num
        canvas.drawText("Rp. " + newService?.substring(0,newService.length - 2) + "-", 700F, yAxis+30, title)

        canvas.drawText("Rp. " + newTotal?.substring(0,newTotal.length - 2) + "-", 700F, yAxis+50, title)

        canvas.drawText("Rp. " + newCheckOut?.substring(0,newCheckOut.length - 2) + "-", 700F, yAxis+70, title)


        //footer

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        // below line is used for setting
        // our text to center of PDf.
        title.setTextAlign(Paint.Align.CENTER)
        // Footer text is centred at x 396 and placed from yAxis + 100 to yAxis + 360. With n rows
        // its last line is at 725 + 30n on a 950 + 30n page, so the gap to the bottom stays 225
        // points.
        canvas.drawText(
            "I agree to remain personally able for the payment of the account if the corporation or other third party billed fails to pay",
            396F,
            yAxis+100,
            title
        )

        canvas.drawText(
            "part or all of these charges my signature is authorization for PMS hotel credit card imprinted for payment of these",
            396F,
            yAxis+120,
            title
        )

        canvas.drawText(
            "charges",
            396F,
            yAxis+140,
            title
        )

        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.CENTER)
        canvas.drawText("Receptionist", 200F, yAxis+190, title)
        canvas.drawText("Guest", 600F, yAxis+190, title)


        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)

        title.setTextAlign(Paint.Align.CENTER)
        canvas.drawText("..................................................", 200F, yAxis+290, title)
        canvas.drawText("..................................................", 600F, yAxis+290, title)

        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)
        // below line is used for setting
        // our text to center of PDf.
        title.setTextAlign(Paint.Align.CENTER)
        canvas.drawText(
            "Please check that you have not left any valuables in the in-room personal safe.",
            396F,
            yAxis+340,
            title
        )

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(12F)
        // below line is used for setting
        // our text to center of PDf.
        title.setTextAlign(Paint.Align.CENTER)
        canvas.drawText(
            "Thank you for choosing to stay with us and we wish you pleasant onward journey",
            396F,
            yAxis+360,
            title
        )


        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.LEFT)
        // Anchored to pageHeight rather than yAxis, so it always stays 40 points above the bottom
        // edge.
        canvas.drawText(
            "https://billing.example/-",
            30F,
            pageHeight-40F,
            title
        )

        title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))

        title.setColor(ContextCompat.getColor(
            this,
            R.color.black
        ))
        title.setTextSize(15F)

        title.setTextAlign(Paint.Align.RIGHT)
        // Fixed page counter, since only one page is ever created.
        canvas.drawText(
            "1/1",
            762F,
            pageHeight-40F,
            title
        )


        // after adding all attributes to our
        // PDF file we will finish our page.
        pdfDocument.finishPage(myPage)

        // below line is used to set the name of
        // our PDF file and its path.
        val file = File(Environment.getExternalStorageDirectory(), filename)

        // The file sits in the external storage root under filename, and openPDF later rebuilds
        // the same path.
        Log.e("TAG", "FILE NAME : ${file}")

        // On success a dialog offers to open the file. An IOException is only printed, with no
        // message to the user. pdfDocument.close runs after the try in both cases.
        try {
            // after creating a file name we will
            // write our PDF file to that location.
            pdfDocument.writeTo(FileOutputStream(file))

            // The dialog cannot be cancelled by tapping outside; "Yes" calls openPDF and "No" just
            // dismisses.
            val builder = AlertDialog.Builder(this)
            builder.setTitle(filename)
            .setIcon(R.mipmap.ic_dip)
            .setMessage("PDF has been downloaded successfully. Do you want to open it?")
            .setCancelable(false)
                .setPositiveButton(
                    "Yes"
                ) { dialog, which ->
                    openPDF()
                }
                .setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                }
            val alert = builder.create()
            alert.show()

        } catch (e: IOException) {
            // below line is used
            // to handle error
            e.printStackTrace()
        }

        // after storing our pdf to that
        // location we are closing our PDF file.
        pdfDocument.close()
    }


    /**
     * Rebuilds the path from filename and shares it as a content URI. getUriForFile needs a
     * FileProvider registered under packageName + ".provider" whose paths cover the external
     * storage root, and it throws IllegalArgumentException otherwise.
     */
    fun openPDF() {
        val file = File(Environment.getExternalStorageDirectory(), filename)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".provider", file
            ), "application/pdf"
        )
        // Lets the chosen viewer read the content URI without any storage permission of its own.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // Instantiate the Chooser
        val chooser: Intent = Intent.createChooser(intent, "Open File")
        // If no installed app can show a PDF, the exception is swallowed and nothing is shown.
        try {
            startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            // no app can open the PDF, ignore
        }
    }

    /**
     * Only passes the result to super; neither granted nor denied storage permission changes
     * anything here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds the JSON body by hand. The result has the shape
     * {"session":{"userId":...,"timestamp":...},"payload":{"id":7}} for an id of 7.
     */
    fun getDetailAA(room: RoomRequest, accessToken: String, id : Int) {
        var jsonObj = JSONObject()

        var jsonObjPayload = JSONObject()

        var jsonObjSession = JSONObject()



        // With org.json, putting a null value removes the key, so a null userId or timestamp
        // leaves that key out of the body.
        jsonObjSession.put("userId", room.session?.userId)

        jsonObjSession.put("timestamp", room.session?.timestamp)



        jsonObjPayload.put("id", id)


        jsonObj.put("session", jsonObjSession)

        jsonObj.put("payload", jsonObjPayload)


        val rBody = jsonObj.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // One call fills the header, the PDF values and the folio list: the getDetailAA helper
        // (DetailAccountBillsActivityGetDetailAA.kt) hands the answer to loadDetailAA on the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher within lifecycleScope, so it is cancelled when the
            // activity is destroyed. The token gets the "Bearer " prefix here.
            getDetailAA(Ref.ObjectRef<Response<*>?>(), "Bearer $accessToken", rBody)
        }

    }


    /**
     * An empty list only shows a warning dialog and leaves the current list and adapter as they
     * are.
     */
    fun onGetDataDetailAA(data: List<TransactionDetailAAResponse>) {

        if (data.isEmpty()) {
            dialogError("There is no transaction")
        } else {
            dataTransaction = data
            listTransaction.clear()
            dataTransaction?.let { listTransaction.addAll(it) }

            // A new adapter is attached on every non-empty answer; its click callback does
            // nothing.
            val adapter = ListDetailAATransactionAdapter(listTransaction)
            findViewById<RecyclerView>(R.id.rvTranscation).adapter = adapter
            adapter.setOnItemClickCallback(object : ListDetailAATransactionAdapter.OnItemClickCallback {
                override fun onItemClicked(data: TransactionDetailAAResponse) {
                }
            })
        }

    }


    fun setCurrencyFormat(amount : String) : String?{

        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }

    /**
     * Shows a simple warning with one OK button that only dismisses it; nothing else happens after
     * the dialog.
     */
    fun dialogError(msg: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)

        //set title for alert dialog
        builder.setTitle("Warning")
        //set icon for alert dialog
        builder.setIcon(R.mipmap.ic_dip)

        //performing positive action
        builder.setPositiveButton("OK") { dialogInterface, which ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)

        //setting alert dialog
        builder.show()
    }

}
