/*
 * Collects the payment PIN and checks it with the server once four characters are entered.
 * onCreateView stores the field in pinView and attaches a PinTextWatcher, which starts
 * checkPinCode and hands the outcome to two callbacks that reach the fragment through the watcher.
 * On success, PinCompleteCallback detaches the watcher, clears the field, hides the keyboard and
 * advances the shared PaymentViewModel. On failure, PinVerifyCallback clears the field and shows
 * the server message so the user can retry. The forgot button opens a dialog that can request a
 * PIN reset or open SettingsActivity.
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
import androidx.lifecycle.ViewModelProvider
import app.network.request.ErrorKind
import app.network.request.ErrorListener
import app.network.request.ResultListener
import app.api.BaseApi
import app.api.CustomerApi
import app.wallet.PaymentViewModel
import com.chaos.view.PinView
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.views.Other.SettingsActivity

/**
 * PIN step of the payment flow. A correct four-digit PIN sets the activity-scoped PaymentViewModel
 * step to 8.
 */
class ScanPinFragment : BaseFragment() {
    /**
     * Assigned in onCreateView before the watcher is attached, and the callbacks read it through
     * watcher.fragment, so they rely on onCreateView having run first.
     */
    lateinit var pinView: EditText

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_pin, viewGroup, false)
        val textView = view.findViewById(R.id.textView) as TextView
        textView.text = getString(R.string.pin_enter_current)
        // The view is a PinView but is kept only as an EditText, which is all the watcher and
        // callbacks use.
        pinView = view.findViewById(R.id.pin) as PinView
        val progress = view.findViewById(R.id.proccess_indicator) as ProgressBar
        val button = view.findViewById(R.id.button) as Button

        focusInput(pinView)

        pinView.addTextChangedListener(PinTextWatcher(this, progress))

        // Each tap builds and shows a new dialog.
        button.setOnClickListener {
            val dialog = Dialog(requireContext())
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(R.layout.dialog_pin_forgot)
            dialog.show()

            // The button stays disabled and the progress bar visible until the error listener or
            // the result listener reports, so a second reset cannot be started while one is
            // pending.
            dialog.findViewById<Button>(R.id.button_submit).setOnClickListener {
                dialog.dismiss()
                progress.visibility = View.VISIBLE
                button.isEnabled = false;
                // BaseApi receives the error listener and resetPinCode receives the result
                // listener, and both paths only restore the controls and toast the server message.
                CustomerApi.create(BaseApi(context, object : ErrorListener {
                    override fun onError(kind: ErrorKind, message: String) {
                        button.isEnabled = true;
                        progress.visibility = View.GONE
                        showToast(message)
                    }

                })).resetPinCode(object : ResultListener<String, String> {
                    override fun onResult(code: String, message: String) {
                        button.isEnabled = true;
                        progress.visibility = View.GONE
                        showToast(message)
                    }

                })
            }

            dialog.findViewById<ImageButton>(R.id.cancel_button).setOnClickListener(DialogDismissListener(dialog))
            // Opens settings without dismissing the dialog.
            dialog.findViewById<View>(R.id.button).setOnClickListener { startActivity(Intent(context, SettingsActivity::class.java)) }
        }

        return view
    }

    private class PinTextWatcher constructor(
        val fragment: ScanPinFragment,
        val bar: ProgressBar
    ) :
        TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            // Only a length of exactly four starts a check, so each time the field refills to four
            // characters a new request is sent. Clearing it back to zero sends nothing.
            if (editable != null && editable.length == 4) {
                bar.visibility = View.VISIBLE
                // Failures reach PinVerifyCallback through BaseApi and success reaches
                // PinCompleteCallback through checkPinCode. Both callbacks hold this watcher to
                // get at the fragment and the progress bar.
                CustomerApi.create(BaseApi(fragment.context, PinVerifyCallback(this))).checkPinCode(
                    editable.toString(),
                    PinCompleteCallback(this, editable)
                )
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i1: Int, i2: Int, i3: Int) {}
    }

    private class PinVerifyCallback(private val watcher: PinTextWatcher) : ErrorListener {
        override fun onError(kind: ErrorKind, message: String) {
            // A fragment that has left its activity by now has nothing to show.
            if (watcher.fragment.context == null) return
            // The watcher stays attached, so the next four characters the user types trigger
            // another check.
            watcher.fragment.pinView.text?.clear()
            watcher.bar.visibility = View.GONE
            watcher.fragment.showToast(message)
        }
    }

    private class PinCompleteCallback(val watcher: PinTextWatcher, val editable: Editable) :
        ResultListener<String, String> {
        override fun onResult(code: String, message: String) {
            // The watcher is detached first, so no further typing starts another check once the
            // PIN is accepted.
            watcher.fragment.pinView.removeTextChangedListener(watcher)
            watcher.fragment.pinView.text?.clear()
            // A fragment that has left its activity by now has no payment step to set.
            val context = watcher.fragment.context ?: return
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(watcher.fragment.pinView.windowToken, 0)
            val bundle = Bundle()
            bundle.putString("ARG_CODE2", editable.toString())
            val model =
                ViewModelProvider(watcher.fragment.requireActivity()).get(PaymentViewModel::class.java)
            model.setStep(8)
        }
    }

    private class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }
}
