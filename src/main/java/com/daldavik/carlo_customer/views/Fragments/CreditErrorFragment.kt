/*
 * Shows the credit error screen and exits 2.5 s later. From signing, it hands off to PinActivity
 * and carries the same "navigate_to" value; otherwise it returns RESULT_CANCELED to the caller.
 * The Timer is shared with onDestroyView, which cancels it.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.CarloUser.PinActivity
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class CreditErrorFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_credit_error, container, false)

        // onDestroyView cancels the timer.
        timer = Timer()
        timer?.schedule(object : TimerTask(){
            override fun run() {
                // Runs on the Timer's own thread, and the extra is read when the timer fires, not
                // when the view is created.
                val nav = activity?.intent?.getStringExtra("navigate_to")
                if(nav == "from_signing"){
                    val pinIntent = Intent(context, PinActivity::class.java)
                    // Forwarding the extra lets PinActivity continue along the signing route.
                    pinIntent.putExtra("navigate_to", "from_signing")
                    startActivity(pinIntent)
                    activity?.finish()
                }else{
                    // Covers every other value, including a missing extra.
                    activity?.setResult(Activity.RESULT_CANCELED)
                    activity?.finish()
                }

            }
        },2500)
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        clearViewCache()
    }
    
    private var timer: Timer? = null
    private var viewCache: HashMap<*, *>? = null
    
    fun clearViewCache() {
        viewCache?.clear()
    }
}
