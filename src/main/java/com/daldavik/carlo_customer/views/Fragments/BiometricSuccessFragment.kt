/*
 * Shows the biometric success message and its animation, then leaves after a fixed delay by the
 * route in the "navigate_to" extra. A Timer created in onCreateView is the state shared with
 * onDestroyView, which cancels it so the delayed navigation does not fire after the view is gone.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class BiometricSuccessFragment : Fragment() {
    
    /**
     * Uses the same three-way routing as the enable screen, except that "from_menu" navigates
     * straight to the PIN splash with no pop options. A null or unknown extra returns RESULT_OK
     * and finishes.
     */
    private fun navigateByIntentExtra() {
        val nav = activity?.intent?.getStringExtra("navigate_to")
        when (nav) {
            "from_signing" -> {
                // Go to home after signing is done
                startActivity(Intent(context, HomeActivity::class.java))
                activity?.finish()
            }
            "from_menu" -> {
                // Opened from the menu: go to the PIN splash screen
                NavHostFragment.findNavController(this).navigate(R.id.action_fingerprintSuccessFragment_to_pinSplashFragment)
            }
            else -> {
                // Otherwise report success and finish
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_biometric_success, container, false)
        view.findViewById<TextView>(ViewIds.text).setText(getString(R.string.biometric_success))

        // The layout's drawable must implement Animatable; any other drawable makes this cast
        // throw ClassCastException.
        val imageView = view.findViewById<ImageView>(ViewIds.image)
        (imageView.drawable as Animatable).start()

        // Runs once after 2500 ms (2.5 s), on the Timer's own thread, which posts the navigation
        // to the UI thread. onDestroyView cancels it.
        timer = Timer()
        timer?.schedule(object :TimerTask(){
            override fun run() {
                // When the fragment is already detached, activity is null and nothing runs.
                activity?.runOnUiThread { navigateByIntentExtra() }
            }

        },2500)


        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        clearViewCache()
    }
    
    /**
     * Reassigned each time the view is created; it is the only handle onDestroyView has to cancel
     * the pending task.
     */
    private var timer: Timer? = null
    private var viewCache: HashMap<*, *>? = null
    
    fun clearViewCache() {
        viewCache?.clear()
    }
}
