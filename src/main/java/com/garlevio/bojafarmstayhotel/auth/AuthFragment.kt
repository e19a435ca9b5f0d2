/*
 * Entry screen offering account creation or sign-in. Creating its view inflates the layout, wipes
 * the "authLoginBooking" preferences file and wires the two buttons. Each button starts a separate
 * activity from the hosting activity without finishing it, so back returns to this screen.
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

class AuthFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_auth, container, false)
        // Both casts throw if the layout lacks the id or holds another view type under it.
        val btnJoin = view.findViewById<View>(R.id.btnJoin) as Button
        val btnLogin = view.findViewById<View>(R.id.btnLogin) as Button
        // Showing the auth screen clears any stored login
        context!!.getSharedPreferences("authLoginBooking", Context.MODE_PRIVATE).edit()
            .apply {
                // This runs on every view creation, including recreation after a configuration
                // change, not only on first display.
                clear()
                // commit saves synchronously before the view is returned; its success flag is
                // ignored.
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
        // When the fragment is detached, activity is null and the click does nothing.
        activity?.let {
            it.startActivity(Intent(it, RegisterActivity::class.java))
        }
    }

    fun goToSignIn() {
        activity?.let {
            it.startActivity(Intent(it, SignInActivity::class.java))
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment; the parameters are not stored.
         */
        fun newInstance(param1: String, param2: String) =
            AuthFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
