/*
 * Offers to turn on biometric unlock for the app. The submit button shows the system biometric
 * prompt; on success it stores the preference as enabled and moves to the fingerprint success
 * screen. The cancel button stores the preference as disabled and leaves by the route named in the
 * hosting activity's "navigate_to" extra. All in-graph moves go through this fragment's
 * NavController, so it must sit in a NavHostFragment whose graph defines the actions it uses.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import app.ui.common.AppPreferences
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity
import java.util.HashMap

class BiometricFragment : Fragment() {
    
    /**
     * Reads the "navigate_to" extra from the activity intent each time it runs. "from_signing"
     * opens HomeActivity and finishes this activity, and "from_menu" navigates inside the graph.
     * Any other value, including a missing extra (null), returns RESULT_OK to the caller and
     * finishes.
     */
    private fun navigateByIntentExtra() {
        val nav = activity?.intent?.getStringExtra("navigate_to")
        when (nav) {
            "from_signing" -> {
                // Return to home after signing is done
                startActivity(Intent(context, HomeActivity::class.java))
                activity?.finish()
            }
            "from_menu" -> {
                try {
                    // Throws IllegalArgumentException when pinMyFragment is not on the back stack
                    NavHostFragment.findNavController(this).getBackStackEntry(R.id.pinMyFragment)
                    
                    // Clean up the navigation stack and go to PinSplashFragment
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.pinSplashFragment, true)
                        .build()
                    // setPopUpTo with inclusive true removes pinSplashFragment and everything
                    // above it before the new destination is pushed, so Back from the new screen
                    // does not return into this flow.
                    NavHostFragment.findNavController(this).navigate(R.id.action_pinFingerprintFragment_to_pinSplashFragment, null, navOptions)
                } catch (e: IllegalArgumentException) {
                    // Fallback navigation
                    NavHostFragment.findNavController(this).navigate(R.id.action_pinFingerprintFragment_to_pinSplashFragment)
                }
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
        val view:View = inflater.inflate(R.layout.fragment_biometric, container, false)


        view.findViewById<Button>(ViewIds.button_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The main executor runs the authentication callback on the UI thread, which the
                // navigation calls inside it need.
                val executor = ContextCompat.getMainExecutor(requireContext())

                // A new prompt is built on every click. Only success is overridden, so errors and
                // failed attempts fall to the base callback and leave this screen and the stored
                // preference unchanged.
                val biometricPrompt = BiometricPrompt(requireActivity(), executor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(
                            result: BiometricPrompt.AuthenticationResult
                        ) {
                            super.onAuthenticationSucceeded(result)

                            // Mark biometric as enabled on success
                            AppPreferences.from(context).setBiometricEnabled(true)

                            try {
                                // Throws IllegalArgumentException when pinSplashFragment is not on the back stack
                                NavHostFragment.findNavController(this@BiometricFragment).getBackStackEntry(R.id.pinSplashFragment)
                                // Clean up the stack up to PinSplashFragment
                                val navOptions = NavOptions.Builder()
                                    .setPopUpTo(R.id.pinSplashFragment, true)
                                    .build()
                                // Pops up to and including pinSplashFragment, the same way as in
                                // the "from_menu" route, before showing the success screen.
                                NavHostFragment.findNavController(this@BiometricFragment).navigate(R.id.action_pinFingerprintFragment_to_fingerprintSuccessFragment, null, navOptions)
                            } catch (e: IllegalArgumentException) {
                                // Fallback navigation
                                NavHostFragment.findNavController(this@BiometricFragment).navigate(R.id.action_pinFingerprintFragment_to_fingerprintSuccessFragment)
                            }

                        }

                    })

                // A single space satisfies the builder's non-empty title check. The negative
                // button text is required here because device-credential fallback is not enabled,
                // and build() throws without it.
                val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(" ")
                    .setSubtitle(getString(R.string.biometric_enable))
                    .setDescription(" ")
                    .setNegativeButtonText(getString(R.string.cancel))
                    .build()

                // When the device has no usable biometric hardware or no enrolled biometrics, the
                // click does nothing and the preference is left unchanged.
                if(BiometricManager.from(requireContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS){
                    biometricPrompt.authenticate(promptInfo)

                }
            }
        })

        // Cancel button behavior
        view.findViewById<Button>(ViewIds.cancel_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Mark biometric as disabled when user cancels
                AppPreferences.from(context).setBiometricEnabled(false)
                // The preference is written before navigating, so it is already stored as false
                // even when this branch finishes the activity.
                navigateByIntentExtra()
            }
        })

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
