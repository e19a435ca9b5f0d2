/*
 * Entry screen that inflates fragment_auth_trips and otherwise follows the same flow as
 * AuthFragment. Building its view clears the same "authLoginBooking" preferences file, so showing
 * either entry screen drops a stored login. It then links Join to registration and Login to
 * sign-in, each started from the hosting activity.
 */
package com.garlevio.bojafarmstayhotel.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.garlevio.bojafarmstayhotel.R
import com.garlevio.bojafarmstayhotel.register.RegisterActivity
import com.garlevio.bojafarmstayhotel.signin.SignInActivity

class AuthFragmentTrips : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_auth_trips, container, false)
        // Both casts throw if fragment_auth_trips lacks either id or holds a non-Button there.
        val btnJoin = view.findViewById<View>(R.id.btnJoin) as Button
        val btnLogin = view.findViewById<View>(R.id.btnLogin) as Button
        // Showing the auth screen clears any stored login
        context!!.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE).edit()
            .apply {
                clear()
                // commit writes synchronously on this thread; the returned boolean is discarded.
                commit()
            }
        btnJoin.setOnClickListener {
            goToJoin()
        }
        btnLogin.setOnClickListener {
            goToSignIn()
        }
        return view
    }

    fun goToJoin() {
        activity?.let {
            it.startActivity(Intent(it, RegisterActivity::class.java))
        }
    }

    fun goToSignIn() {
        // A null activity after detaching makes this a silent no-op.
        activity?.let {
            it.startActivity(Intent(it, SignInActivity::class.java))
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment; the parameters are not stored.
         */
        fun newInstance(param1: String, param2: String) =
            AuthFragmentTrips().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
