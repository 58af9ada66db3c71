/*
 * Shows a four-digit PIN field that must repeat the PIN passed in the fragment arguments under
 * "code". When the fourth digit is typed and the PIN matches, it sends a PIN change request
 * through CustomerApi, using the "ARG_CODE2" argument and both entries. On success it navigates
 * according to the stored user's PIN flag. On error it pops back to the entry screen. A mismatch
 * clears the field and shows a toast.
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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import app.api.BaseApi
import app.api.CustomerApi
import app.ui.common.AppPreferences
import app.network.request.ErrorKind
import app.network.request.ErrorListener
import app.network.request.ResultListener
import com.chaos.view.PinView
import com.daldavik.carlo_customer.R

class PinVerifyFragment : Fragment() {

   override fun onCreateView(
       inflater: LayoutInflater, container: ViewGroup?,
       savedInstanceState: Bundle?
   ): View {

       // The header text is replaced and the layout's button hidden, so typing the fourth digit
       // into the PinView is the only trigger.
       val cView = inflater.inflate(R.layout.fragment_pin, container, false)
       val pView = cView.findViewById<TextView>(ViewIds.textView)
       pView.text = getString(R.string.pin_verify)
       cView.findViewById<Button>(ViewIds.button).visibility = View.GONE
       val mProgressBar = cView.findViewById<ProgressBar>(ViewIds.proccess_indicator)
       val pinView = cView.findViewById<PinView>(ViewIds.pin)
       pinView.addTextChangedListener(object : TextWatcher {
           override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
           override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
           override fun afterTextChanged(s: Editable?) {
               // Only a length of exactly four acts, and a null Editable compares false. For
               // example, with "1234" in the arguments, typing "1234" starts the request and
               // "1235" clears the field.
               if (s?.length == 4) {
                   val arg = arguments?.getString("code", "") ?: ""
                   val verify = s.toString()
                   if (arg == verify) {
                       // The progress bar is not hidden again in either listener, because both
                       // outcomes leave this screen by navigation.
                       mProgressBar.visibility = View.VISIBLE
                       CustomerApi.create(BaseApi(context, object : ErrorListener {
                           // Popping to pinEnterFragment with inclusive false keeps that screen,
                           // so the user types a new PIN there. The API's message is then toasted.
                           override fun onError(errorKind: ErrorKind?, message: String?) {
                               val navController = NavHostFragment.findNavController(this@PinVerifyFragment)
                               navController.popBackStack(R.id.pinEnterFragment, false)
                               Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                           }

                       })).changePinCode(arguments?.getString("ARG_CODE2", ""), arg, verify, object : ResultListener<String, String> {
                           // The result and message are not read; the call's success alone moves
                           // the flow on. The keyboard is hidden first so it does not stay over
                           // the next screen.
                           override fun onResult(result: String?, message: String?) {
                               val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                               imm.hideSoftInputFromWindow(pinView.windowToken, 0)
                               val user = AppPreferences.from(context).user
                               // hasPinCode decides the destination. If it is already set, go to
                               // the splash screen. Otherwise set it, save it, and then show the
                               // success screen, so a later change takes the splash route.
                               if (user.hasPinCode()) {
                                   val navController = NavHostFragment.findNavController(this@PinVerifyFragment)
                                   navController.navigate(R.id.action_pinVerifyFragment_to_pinSplashFragment)
                               } else {
                                   user.setHasPinCode(true)
                                   AppPreferences.from(context).saveUser(user)
                                   val navController = NavHostFragment.findNavController(this@PinVerifyFragment)
                                   navController.navigate(R.id.action_pinVerifyFragment_to_pinSuccessFragment)
                               }
                           }

                       })
                   } else {
                       // Clearing the text fires afterTextChanged again with length 0, which the
                       // length check ignores.
                       pinView.text?.clear()
                       Toast.makeText(context, getString(R.string.pin_matching_error), Toast.LENGTH_SHORT).show()
                   }
               }
           }

       })
       return cView
   }

   override fun onDestroyView() {
       super.onDestroyView()
   }
}
