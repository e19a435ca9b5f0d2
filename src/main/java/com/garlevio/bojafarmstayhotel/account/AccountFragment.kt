/*
 * Builds the account tab. It shows the saved name and user id from the "myProfile" preferences and
 * opens account screens from its buttons. When its view is created it starts two concurrent
 * requests, one for member points and one for history nights. Both send a JSON session body built
 * from the "userLogin" preferences' userId and a UTC timestamp, run on the IO dispatcher inside
 * the view's lifecycle scope, and then update a TextView on the main thread or show an error
 * dialog. Logout clears both preference files and restarts MainActivity in a fresh task.
 */
package com.garlevio.bojafarmstayhotel.account

import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garlevio.bojafarmstayhotel.MainActivity
import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.data.api.ApiFactory
import com.garlevio.bojafarmstayhotel.model.SessionResponse
import com.garlevio.bojafarmstayhotel.model.room.RoomRequest
import com.garlevio.bojafarmstayhotel.model.room.RoomResponse
import com.garlevio.bojafarmstayhotel.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.bojafarmstayhotel.ui.account.cardmember.CardMemberActivity
import com.garlevio.bojafarmstayhotel.ui.account.helpcenter.HelpCenterActivity
import com.garlevio.bojafarmstayhotel.ui.account.memberbenefits.MemberBenefitsActivity
import com.garlevio.bojafarmstayhotel.ui.account.updateprofile.UpdateProfileActivity
import com.garlevio.bojafarmstayhotel.util.Constants
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class AccountFragment : Fragment() {

    /**
     * A single service instance used by both getPoinMember and getHistoryNights.
     */
    val api = ApiFactory.apiService
    private lateinit var  txtName: TextView
    private lateinit var      txtPoint: TextView
    private var pointMember = 0
    private lateinit var txtNights : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same fade resource is used for entering and leaving, so the tab fades both ways.
        exitTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        // Inflate the layout fragment_account.xml for this fragment
        val root = inflater.inflate(R.layout.fragment_account, container, false)

        txtName = root.findViewById(R.id.txtName)

        val txtUserId = root.findViewById<TextView>(R.id.txtUserID)
        val txtUserId2 = root.findViewById<TextView>(R.id.txtUserID2)
        val btnLogout = root.findViewById<TextView>(R.id.btnLogout)
        val btnAccHotelBills = root.findViewById<TextView>(R.id.btnAccHotelBills)
        val btnHelpCenter = root.findViewById<TextView>(R.id.btnHelpCenter)
        val btnPromotion = root.findViewById<TextView>(R.id.btnPromotion)
        val btnUpdateProfile = root.findViewById<TextView>(R.id.btnUpdateProfile)
        txtPoint = root.findViewById(R.id.txtPoint)
        txtNights = root.findViewById(R.id.txtNights)
        txtName.text = "Guest"

        val sharedPref = requireActivity().getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        if(sharedPref != null){
            // getString falls back to "", so a missing name shows as empty text, not "Guest".
            txtName.text = sharedPref.getString("name", "")
            txtUserId.text = sharedPref.getString("userId", "")
        }else{
            txtName.text = "Guest"
        }
        btnAccHotelBills.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Remove detailAccountActivity from shared preference
                val sPref = requireActivity().getSharedPreferences("detailAccountActivity", Context.MODE_PRIVATE).edit()
                sPref.clear()
                sPref.commit()

                // The let block only runs while the fragment is attached, so a late click after
                // detach opens nothing.
                activity?.let{
                    val intent = Intent(it, AccountBillsActivity::class.java)
                    it.startActivity(intent)
                }
            }
        })
        btnPromotion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let{
                    val intent = Intent(it, MemberBenefitsActivity::class.java)
                    it.startActivity(intent)
                }
            }
        })
        // Both user id views open the same card member screen.
        txtUserId.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               activity?.let{
                   val intent = Intent(it, CardMemberActivity::class.java)
                   it.startActivity(intent)
               }

            }
        })
        txtUserId2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let{
                    val intent = Intent(it, CardMemberActivity::class.java)
                    it.startActivity(intent)
                }
            }
        })
        btnHelpCenter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let{
                    val intent = Intent(it, HelpCenterActivity::class.java)
                    it.startActivity(intent)
                }
            }
        })
        btnUpdateProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let{
                    val intent = Intent(it, UpdateProfileActivity::class.java)
                    it.startActivity(intent)
                }

            }
        })
        btnLogout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Because the dialog is not cancelable, back or an outside tap do nothing. Only OK
                // (which calls logout) or Cancel (which dismisses) close it.
                val builder = android.app.AlertDialog.Builder(context)
                builder.setTitle("Confirmation")
                    .setIcon(R.mipmap.ic_dip)
                    .setMessage("Are you sure want to logout?")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                        object :DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                logout()
                            }
                        })
                    .setNegativeButton("Cancel",
                        object :DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                            }
                        })
                val alert = builder.create()
                alert.show()
            }
        })

        // Missing login values fall back to a one-space string, and both requests are still sent
        // with it.
        val sp = requireContext().getSharedPreferences("userLogin",Context.MODE_PRIVATE)
        val accessToken = sp.getString("accessToken", " ")
        val userId = sp.getString("userId",  " ")
        // The pattern has date fields that an Instant cannot supply alone. withZone(UTC) lets
        // format resolve them and gives a second-precision UTC timestamp.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val utcTime = formatter.format(Instant.now()).toString()

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = utcTime

        // One RoomRequest is shared by both calls. Each method reads only its session userId and
        // timestamp.
        val roomRequest = RoomRequest()
        roomRequest.session = session
        // The two requests are launched independently with no ordering between them, and each
        // updates only its own TextView.
        getPoinMember(roomRequest,accessToken.toString())
        getHistoryNights(roomRequest, accessToken.toString())
        // This runs before either request returns, so it shows the current pointMember, not the
        // fetched value.
        txtPoint.text = pointMember.toString()
        return root
    }

    /**
     * Builds the body {"session":{"userId":…,"timestamp":…}}. Android's JSONObject.put drops a key
     * whose value is null, so a null userId is left out of the JSON.
     */
    fun getPoinMember(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val json = JSONObject()
        json.put("session", session)

        val body =json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // Written on the IO dispatcher and read afterwards on the main dispatcher. It stays null
        // if the call times out or throws.
        var response: Response<RoomResponse>? = null
        // Tied to the view's lifecycle: leaving the tab cancels the request, so the main-thread
        // block below only runs while txtPoint and requireContext are there.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            // On timeout the block is cancelled and returns null without throwing, and the
            // coroutine carries on to the main-thread block. Exceptions from the call are caught
            // and logged, also leaving response null.
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getPointMember(accessToken, body)
                }catch (e:Exception){
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // With a null response or null body, the chain gives null and toString() turns it
                // into "null". That is not "000", so timeouts, thrown errors and HTTP errors
                // without a parsed body all reach the error dialog.
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : "+ statusCode)
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        // parsing needs payload
                        if (response?.body()?.payload?.poinMember != null) {
                            pointMember = response?.body()?.payload?.poinMember!!
                            txtPoint.text = response?.body()?.payload?.poinMember.toString()

                        }
                    }
                }else{
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get point member. Please try again")
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Needs the fragment attached; the requests that call it are cancelled when the view goes.
     */
    fun dialogError(msg:String){
        val context = requireContext()
        AlertDialog.Builder(context).apply {
            setTitle("Warning")
            setIcon(R.mipmap.ic_dip)
            setPositiveButton("OK") { dialog, which ->
                dialog.dismiss()
            }
            setMessage(msg)
            show()
        }
    }

    /**
     * Follows the same steps as getPoinMember: the same body, timeout and status check, against
     * the history nights endpoint. It updates txtNights only and stores nothing in a field, so the
     * nights text keeps its layout value until a successful response.
     */
    fun getHistoryNights(room: RoomRequest, accessToken: String){
        val session = JSONObject()
        session.put("userId", room.session?.userId)
        session.put("timestamp", room.session?.timestamp)

        val json = JSONObject()
        json.put("session", session)

        val body =json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        var response: Response<RoomResponse>? = null
        // Scoped to the view lifecycle like the points request, so leaving the tab cancels it
        // before txtNights or the dialog context are touched.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withTimeoutOrNull(Constants.REQUEST_TIMEOUT) {
                try {
                    response = api.getHistoryNights(accessToken, body)
                }catch (e:Exception){
                    Log.d(ContentValues.TAG, "catch cancelBookingPending: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = response?.body()?.status?.statusCode.toString()
                Log.e("TAG", "Status Code : "+ statusCode)
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {
                        // parsing needs payload
                        if (response?.body()?.payload?.historyNight != null) {
                            txtNights.text =  response?.body()?.payload?.historyNight.toString()

                        }
                    }
                }else{
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get point member. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Only the name is re-read, so a name changed in "myProfile" while another screen was open
     * shows on return. The user id text keeps the value read in onCreateView.
     */
    override fun onResume() {
        super.onResume()
        val sharedPref = requireActivity().getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        if(sharedPref != null){
            txtName.text = sharedPref.getString("name", "")
        }else{
            txtName.text = "Guest"
        }
    }

    /**
     * Clears "userLogin", which holds the token and userId these requests send, and "myProfile".
     * commit() makes both clears finish before MainActivity starts.
     */
    fun logout(){

        val sPref = requireActivity().getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
        sPref.clear()
        sPref.commit()

        val cPref = requireActivity().getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        cPref.clear()
        cPref.commit()
        activity?.let{
            val intent = Intent(it,MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes the current task's activities, so back cannot
            // return to the account screen after logout.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            it.startActivity(intent)
        }
    }

}
