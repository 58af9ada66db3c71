/*
 * Settings screen for an existing PIN, with a fingerprint switch and a link to PinChangeFragment.
 * The biometric status decides whether the switch is shown and synced with the stored preference.
 * Turning the switch on goes through PinFingerprintFragment instead of being stored directly.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import app.ui.common.AppPreferences
import com.daldavik.carlo_customer.R

class PinMyFragment : Fragment() {

    //region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin_my, container, false)

        val tvFingerprint = view.findViewById<TextView>(R.id.tv_fingerprint)
        val switchFingerprint = view.findViewById<SwitchCompat>(R.id.switch_fingerprint)
        // Only BIOMETRIC_SUCCESS shows the stored choice. No enrolled fingerprint, no hardware or
        // unavailable hardware stores false and hides both views. Any other status matches no
        // branch and leaves the switch visible in its layout state.
        BiometricManager.from(requireContext()).canAuthenticate().also {
            when (it) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    val preferences = AppPreferences.from(context)
                    switchFingerprint.isChecked = preferences.isBiometricEnabled()
                }
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    AppPreferences.from(context).setBiometricEnabled(false)
                    tvFingerprint.visibility = View.GONE
                    switchFingerprint.visibility = View.GONE
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    AppPreferences.from(context).setBiometricEnabled(false)
                    tvFingerprint.visibility = View.GONE
                    switchFingerprint.visibility = View.GONE
                }
            }
        }

        // Switching on stores nothing. The listener is detached first, so resetting the switch to
        // off does not run the else branch and store false, and then the fingerprint screen is
        // opened. Switching off stores false at once.
        switchFingerprint.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchFingerprint.setOnCheckedChangeListener(null)
                switchFingerprint.isChecked = false
                NavHostFragment.findNavController(this).navigate(R.id.action_pinMyFragment_to_pinFingerprintFragment)
            } else {
                AppPreferences.from(context).setBiometricEnabled(isChecked)
            }
        }
        view.findViewById<TextView>(ViewIds.tv_pin).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_pinMyFragment_to_pinChangeFragment))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
