package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.wallet.PaymentViewModel
import com.daldavik.carlo_customer.R

class ScanFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_scan, container, false)
        val viewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        // stepLive is read once when the view is created, not observed. The progress bar and text
        // show only if it is 8 at that moment, and a null value hides them.
        val col = if (viewModel.stepLive.value == 8){
            View.VISIBLE
        } else {
            View.GONE
        }
        view.findViewById<ProgressBar>(R.id.progress_bar).visibility = col
        view.findViewById<TextView>(R.id.text).visibility = col
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
