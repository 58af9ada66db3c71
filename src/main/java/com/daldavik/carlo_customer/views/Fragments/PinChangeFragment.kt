/*
 * Checks the user's current four-digit PIN with the server and, once it is accepted, passes it to
 * PinEnterFragment under "ARG_CODE2" so a new PIN can be chosen. pinView is set in onCreateView
 * and then read by onResume, by the watcher and by its callbacks. PinCodeWatcher sends
 * checkPinCode when the field holds four characters; success navigates on, while an error clears
 * the field and shows the message. The forgot button opens a dialog that can request a PIN reset,
 * close itself or open SettingsActivity.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import app.api.BaseApi
import app.api.CustomerApi
import app.network.request.ErrorKind
import app.network.request.ErrorListener
import app.network.request.ResultListener
import com.chaos.view.PinView
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.Other.SettingsActivity

class PinChangeFragment : Fragment() {

    /**
     * Holds the PinView found in onCreateView, and only EditText members are used on it. Because
     * it is lateinit, reading it before onCreateView throws.
     */
    lateinit var pinView: EditText

    //region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pin, container, false)

        val progressBar = view.findViewById<ProgressBar>(ViewIds.proccess_indicator)
        pinView = view.findViewById<PinView>(ViewIds.pin)
        val btnForgot: Button = view.findViewById(ViewIds.button)
        view.findViewById<TextView>(ViewIds.textView).text = getString(R.string.pin_enter_current)

        // Asking for the keyboard on focus means the requestFocus in onResume opens it without a
        // tap.
        pinView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(pinView, 5)
                }
            }
        }

        pinView.addTextChangedListener(PinCodeWatcher(progressBar))

        // Forgot pin code
        btnForgot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dialog = Dialog(requireContext())
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setContentView(R.layout.dialog_pin_forgot)
                dialog.show()

                //region Forgot pin dialog
                dialog.findViewById<Button>(ViewIds.button_submit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The dialog closes first. The spinner and the disabled forgot button then
                        // show that the reset request is running, and they keep a second dialog
                        // from opening meanwhile.
                        dialog.dismiss()

                        progressBar.visibility = View.VISIBLE
                        btnForgot.isEnabled = false

                        // Both outcomes undo that state in the same way and toast the text: this
                        // error message, or the server message in onResult, whose result value is
                        // not read.
                        CustomerApi.create(BaseApi(context, object : ErrorListener {
                            override fun onError(errorKind: ErrorKind, s: String) {
                                btnForgot.isEnabled = true
                                progressBar.visibility = View.GONE
                                Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
                            }
                        })).resetPinCode(object : ResultListener<String?, String> {
                            override fun onResult(result: String?, message: String) {
                                btnForgot.isEnabled = true
                                progressBar.visibility = View.GONE
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        })
                    }
                })

                //region Cancel button
                dialog.findViewById<ImageButton>(ViewIds.cancel_button).setOnClickListener(DismissDialogListener(dialog))
                //endregion

                dialog.findViewById<View>(R.id.button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Clear-top may finish this activity, so the dialog goes first.
                        dialog.dismiss()
                        // CLEAR_TOP, set with setFlags so it replaces any other flags, brings an
                        // existing SettingsActivity to the front and finishes the activities above
                        // it.
                        val intent = Intent(context, SettingsActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                    }
                })
                //endregion
            }
        })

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

    //region Inner classes
    //region DismissDialogListener class
    private class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }
    //endregion

    inner class PinCodeWatcher(private val progressBar: ProgressBar) : TextWatcher {
        /**
         * Acts only when the text is exactly four characters long: typing "123" does nothing,
         * while the fourth digit in "1234" shows the spinner and sends the check. An error clears
         * the field to length 0, so nothing is sent until four digits are typed again.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s != null && s.length == 4) {
                progressBar.visibility = View.VISIBLE
                CustomerApi.create(BaseApi(context, PinVerifyErrorCallback()))
                        .checkPinCode(s.toString(), PinVerifySuccessCallback(s))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, aaft: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        //region PinVerifySuccessCallback class
        private inner class PinVerifySuccessCallback(private val s: Editable?) : ResultListener<String?, String> {
            /**
             * s is the field's own Editable, so its text goes into the bundle before the field is
             * cleared below; in the other order the next screen would get an empty code. Removing
             * the watcher first keeps later edits of this field from sending more checks.
             */
            override fun onResult(result: String?, message: String) {
                val bundle = Bundle()
                bundle.putString("ARG_CODE2", s.toString())
                pinView.removeTextChangedListener(this@PinCodeWatcher)
                pinView.text?.clear()
                NavHostFragment.findNavController(this@PinChangeFragment).navigate(R.id.action_pinChangeFragment_to_pinEnterFragment, bundle)
            }
        }
        //endregion

        //region PinVerifyErrorCallback class
        private inner class PinVerifyErrorCallback : ErrorListener {
            /**
             * The field is emptied so that the PIN is retyped from the start.
             */
            override fun onError(errorKind: ErrorKind, s: String) {
                pinView.text?.clear()
                progressBar.visibility = View.GONE
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
            }
        }
        //endregion
    }
    //endregion
}
