/*
 * Lets the user type a payment amount and hands it to the activity-scoped PaymentViewModel. The
 * submit label depends on whether the saved user's cashback is zero. PriceTextWatcher trims the
 * field to two decimals as the user types. Submit rejects empty, zero or non-numeric input before
 * it stores the price string and sets the step to 4.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.wallet.PaymentViewModel
import app.ui.common.AppPreferences
import com.daldavik.carlo_customer.R
import java.math.BigDecimal

class ScanPriceFragment : BaseFragment() {

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_scan_price, viewGroup, false)
        val editPrice = view.findViewById(R.id.et_price) as EditText
        val button = view.findViewById(R.id.button_submit) as Button
        // compareTo ignores scale, so cashback 0.00 also counts as zero. equals would treat 0.00
        // and 0 as different.
        if (BigDecimal("0").compareTo(AppPreferences.from(context).user.cashback) == 0)
            button.text = getString(R.string.scan_pay)
        else
            button.text = getString(R.string.next)

        focusInput(editPrice)

        editPrice.addTextChangedListener(PriceTextWatcher(editPrice))

        view.findViewById<Button>(R.id.button_submit).setOnClickListener {
            try {
                val price = editPrice.text.toString()
                // check if price is valid
                if (price.isEmpty() || BigDecimal(price).compareTo(BigDecimal(0)) == 0) {
                    showToast(getString(R.string.invalid_amount))
                } else {
                    val model =
                        ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
                    // The text is stored as typed, not as the parsed BigDecimal.
                    model.setPrice(price)
                    model.setStep(4)
                }
            } catch (nfe: NumberFormatException) {
                showToast(getString(R.string.error_numbers_only))
            }
        }

        return view
    }

    private class PriceTextWatcher constructor(val editText: EditText) :
        TextWatcher {

        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, i1: Int, i2: Int, i3: Int) {}

        /**
         * Example: "12.345" splits into "12" and "345", so index is 2 + 3 = 5 and the field
         * becomes "12.34". The setText("") and append calls re-enter this method, but with no
         * decimals or two decimals it changes nothing, so the recursion stops.
         */
        override fun onTextChanged(s: CharSequence, i1: Int, i2: Int, i3: Int) {
            // An empty field becomes "0", which has no dot and so leaves the field untouched.
            val text = if (editText.text.toString().isEmpty()) "0"
            else editText.text.toString()
            val array = text.split(".")
            if (array.size == 2 && array[1].length > 2) {
                editText.setText("")
                val index = text.indexOf(".") + 3
                editText.append(text.substring(0, index))
            }
        }


    }
}
