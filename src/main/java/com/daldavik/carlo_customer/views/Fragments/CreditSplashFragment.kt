/*
 * Routing-only screen: it inflates a splash layout and navigates on right away inside
 * onCreateView. It goes to the credit view when the saved user has a card and to the intro
 * otherwise. Because preferences are read every time the view is created, returning here after the
 * card is removed picks whichever screen hasCard now chooses.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.common.AppPreferences
import com.daldavik.carlo_customer.R
import java.util.HashMap

class CreditSplashFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view:View = inflater.inflate(R.layout.fragment_splash, container, false)


        // hasCard chooses between the existing credit view and the intro and registration
        // flow.
        if(AppPreferences.from(context).user.hasCard()){
            // Navigation is started during onCreateView, before this fragment's view has been
            // returned.
            NavHostFragment.findNavController(this).navigate(R.id.action_creditSplashFragment_to_creditMyFragment)
        }else{
            NavHostFragment.findNavController(this).navigate(R.id.action_creditSplashFragment_to_creditIntroFragment)
        }
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
        
        clearViewCache()
    }
    
    private var viewCache: HashMap<*, *>? = null
    
    fun clearViewCache() {
        viewCache?.clear()
    }
}
