/*
 * Collects a four-digit PIN and passes it to PinVerifyFragment as "code", forwarding any
 * "ARG_CODE2" argument unchanged. A non-empty "ARG_CODE2", as PinChangeFragment sends, selects the
 * new-PIN prompt, and a missing or empty one selects the plain prompt. The screen reuses
 * fragment_pin, so that layout's button is hidden. As on the change screen, focusing the field on
 * resume shows the keyboard.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import com.chaos.view.PinView
import com.daldavik.carlo_customer.R

class PinEnterFragment : Fragment() {

    lateinit var pinView: EditText

    //region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin, container, false)

        // getString with a default yields "" when the key is missing, and null only when there are
        // no arguments at all; isNullOrEmpty treats both cases alike.
        val code = arguments?.getString("ARG_CODE2", "")
        if (code.isNullOrEmpty()) {
            view.findViewById<TextView>(ViewIds.textView).text = getString(R.string.pin_enter)
        } else {
            view.findViewById<TextView>(ViewIds.textView).text = getString(R.string.pin_enter_new)
        }
        view.findViewById<Button>(ViewIds.button).visibility = View.GONE

        pinView = view.findViewById<PinView>(ViewIds.pin)

        pinView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(pinView, 5)
                }
            }
        }

        //region Text change listener for pin code view
        pinView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 4) {
                    val bundle = Bundle()
                    // The old code is forwarded as it was received, "" when the key was missing,
                    // so the next screen gets both codes.
                    bundle.putString("ARG_CODE2", arguments?.getString("ARG_CODE2",""))
                    bundle.putString("code",s.toString())
                    // s.toString() was copied into the bundle above, before the clear empties this
                    // Editable. Removing the watcher first keeps that clear from re-entering this
                    // handler.
                    pinView.removeTextChangedListener(this)
                    pinView.text?.clear()
                    NavHostFragment.findNavController(this@PinEnterFragment).navigate(R.id.action_pinEnterFragment_to_pinVerifyFragment, bundle)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, aft: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        //endregion

        return view
    }

    override fun onResume() {
        super.onResume()

        pinView.requestFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
