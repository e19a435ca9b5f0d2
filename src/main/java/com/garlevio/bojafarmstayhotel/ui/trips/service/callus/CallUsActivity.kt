package com.garlevio.bojafarmstayhotel.ui.trips.service.callus

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.data.api.ApiService

class CallUsActivity : AppCompatActivity() {
    private val api: ApiService = ApiFactory.apiService
    var numberCall = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_us)

        // The front desk's number, as the services hub got it from the backend.
        numberCall = getIntent().getStringExtra("numberCall").orEmpty()
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$numberCall")
        // Request the call permission unless a rationale should be shown first
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) {

            // Without the permission the dialer opens with the number, and the user places the
            // call there. When a rationale should be shown, no request is made and no rationale
            // is shown either.
            intent.action = Intent.ACTION_DIAL
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {

                // Request code 1; no onRequestPermissionsResult handles it here.
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    1)
            }
        }
        // Runs right after the request without waiting for the result, so ACTION_CALL is used
        // only when the CALL_PHONE permission was already granted.
        startActivity(intent)

    }

    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton(
            "OK"
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton(
            "OK"
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setMessage(msg)
        builder.show()
    }
}
