/*
 * Shows the introduction to setting up a PIN, and its submit button leads straight to
 * PinEnterFragment.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.ui.ids.ViewIds
import com.daldavik.carlo_customer.R

class PinIntroFragment : Fragment() {

    //region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin_intro, container, false)

        // No arguments are passed, so PinEnterFragment finds no "ARG_CODE2" and shows its plain
        // prompt rather than the new-PIN one.
        view.findViewById<Button>(ViewIds.button_submit).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_pinIntroFragment_to_pinEnterFragment))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
