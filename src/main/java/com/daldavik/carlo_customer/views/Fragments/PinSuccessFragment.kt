/*
 * Shows an animated PIN success message and moves on 2.5 s later. It goes to
 * PinFingerprintFragment when biometrics are usable; otherwise, going by the activity's
 * "navigate_to" extra, it opens HomeActivity, returns to PinSplashFragment or finishes the
 * activity with RESULT_OK. The timer field links onCreateView, which schedules the move, to
 * onDestroyView, which cancels it. The options menu is emptied while this screen shows.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity
import app.ui.ids.ViewIds
import java.util.Timer
import java.util.TimerTask

class PinSuccessFragment : Fragment() {

    private var timer: Timer? = null

    //region Fragment lifecycle
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_biometric_success, container, false)

        view.findViewById<TextView>(ViewIds.text).text = getString(R.string.pin_success)

        // The image's drawable must be Animatable, and any other drawable makes this cast throw.
        val image = view.findViewById<ImageView>(ViewIds.image).drawable as Animatable
        image.start()

        val biometricManager = BiometricManager.from(requireContext())
        // Set once before the timer is scheduled and read by its task. Only BIOMETRIC_SUCCESS sets
        // it true; every other status, matched or not, leaves it false.
        var navigateToFingerprint = false
        biometricManager.canAuthenticate().also {
            when (it) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    navigateToFingerprint = true
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    navigateToFingerprint = false
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    navigateToFingerprint = false
                }
            }
        }
        
        // Runs once after 2500 ms (2.5 s) on the Timer's own thread. For that reason, the
        // navigation is posted to the UI thread. onDestroyView cancels it.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (navigateToFingerprint) {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            NavHostFragment.findNavController(this@PinSuccessFragment).navigate(R.id.action_pinSuccessFragment_to_pinFingerprintFragment)
                        }
                    })
                } else {
                    activity?.runOnUiThread { navigateAfterSuccess() }
                }
            }

            // "from_signing" opens HomeActivity and finishes this activity, and "from_menu"
            // returns to PinSplashFragment, which routes again by the stored PIN. Any other value,
            // such as "x", or no extra at all falls through to setResult(RESULT_OK) and finish, so
            // the caller gets an OK result.
            private fun navigateAfterSuccess() {
                val navigateTo = activity?.intent?.getStringExtra("navigate_to")
                
                if (navigateTo != null) {
                    when (navigateTo) {
                        "from_signing" -> {
                            startActivity(Intent(context, HomeActivity::class.java))
                            activity?.finish()
                            return
                        }
                        "from_menu" -> {
                            NavHostFragment.findNavController(this@PinSuccessFragment).navigate(R.id.action_pinSuccessFragment_to_pinSplashFragment)
                            return
                        }
                    }
                } 
                
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }, 2500)
        
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cancel also ends the Timer's background thread, and the ?. skips the call when no timer
        // was created.
        timer?.cancel()
    }
    //endregion
}
