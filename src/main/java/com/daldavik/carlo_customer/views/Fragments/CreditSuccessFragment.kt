/*
 * Plays the credit success animation, hides all options-menu items, and leaves 2.5 s later by the
 * "navigate_to" extra. Signing continues to PinActivity with the extra forwarded, the menu route
 * navigates back to the credit splash, and anything else returns RESULT_OK. The Timer is shared
 * with onDestroyView, which cancels it.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.CarloUser.PinActivity
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class CreditSuccessFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_credit_success, container, false)


        val imageView = view.findViewById<ImageView>(ViewIds.image)
        (imageView.drawable as Animatable).start()

        // onDestroyView cancels the timer.
        timer = Timer()
        timer?.schedule(object : TimerTask(){
            override fun run() {
                // Runs on the Timer's thread. Of the three branches, only "from_menu" posts its
                // work to the UI thread.
                val nav = activity?.intent?.getStringExtra("navigate_to")
                when (nav) {
                    "from_signing" -> {
                        // Continue to the PIN screen
                        val pinIntent = Intent(context, PinActivity::class.java)
                        // Forwarding the extra keeps PinActivity on the signing route.
                        pinIntent.putExtra("navigate_to", "from_signing")
                        startActivity(pinIntent)
                        activity?.finish()
                    }
                    "from_menu" -> {
                        // User flow coming from menu - go to credit splash. The task runs on the
                        // Timer's own thread, so the navigation is posted to the UI thread.
                        activity?.runOnUiThread {
                            NavHostFragment.findNavController(this@CreditSuccessFragment).navigate(R.id.action_creditSuccessFragment_to_creditSplashFragment)
                        }
                    }
                    else -> {
                        // Otherwise report success and finish
                        activity?.setResult(Activity.RESULT_OK)
                        // Covers any other value, including a missing extra.
                        activity?.finish()
                    }
                }
            }

        },2500)

        return view
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Without this call, onPrepareOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Removing every item, including those added by the activity, leaves an empty menu while
        // this screen is shown.
        menu.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        clearViewCache()
    }
    
    /**
     * Assigned in onCreateView and cancelled in onDestroyView, which stops a pending navigation
     * once the view is destroyed.
     */
    private var timer: Timer? = null
    private var viewCache: HashMap<*, *>? = null
    
    fun clearViewCache() {
        viewCache?.clear()
    }
}
