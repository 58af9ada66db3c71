/*
 * Routes the PIN settings flow: with a stored PIN it goes to PinMyFragment, and otherwise to
 * PinIntroFragment.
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

class PinSplashFragment : Fragment() {

    //region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val preferences = AppPreferences.from(context)

        // The decision reads the user saved in AppPreferences. Navigation is started inside
        // onCreateView, before the splash layout returned below is shown.
        if (preferences.getUser().hasPinCode()) {
            NavHostFragment.findNavController(this).navigate(R.id.action_pinSplashFragment_to_pinMyFragment)
        } else {
            NavHostFragment.findNavController(this).navigate(R.id.action_pinSplashFragment_to_pinIntroFragment)
        }

        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
