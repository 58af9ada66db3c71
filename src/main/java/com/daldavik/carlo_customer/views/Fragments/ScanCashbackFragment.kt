/*
 * Lets the user choose how much of the stored cashback to apply to a payment. The seek bar and
 * text field stay in sync through SeekBarListener and AmountTextWatcher. On submit the typed text
 * is validated, capped by the price, and stored in the activity-scoped PaymentViewModel, whose
 * step then moves to 11. Any keyboard still open is hidden when the view is created.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.ids.ViewIds
import app.wallet.Order
import app.wallet.PaymentViewModel
import app.ui.common.AppPreferences
import com.daldavik.carlo_customer.R
import java.math.BigDecimal

/**
 * Picks an amount from 0 to the stored cashback, either by seek bar or by typing. Each control
 * updates the other.
 */
class ScanCashbackFragment : Fragment() {

   override fun onCreateView(
       inflater: LayoutInflater, container: ViewGroup?,
       savedInstanceState: Bundle?
   ): View {
       // Inflate the layout for this fragment
       val view = inflater.inflate(R.layout.fragment_scan_cashback, container, false)
       // The stored user is used as an Order, and its cashback is compared as a BigDecimal in
       // every check below.
       val order = AppPreferences.from(context).user
       val mSeekBar = view.findViewById<SeekBar>(R.id.seekBar)
       val mEditText = view.findViewById<EditText>(R.id.cashback_editText)
       // currentFocus may be null, so the window token passed on can also be null.
       val currentFocus = requireActivity().currentFocus
       val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
       imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
       // The labels show 0 and the exact cashback, not the truncated seek bar max.
       view.findViewById<TextView>(ViewIds.tv_min).text = getString(R.string.currency_parameter, BigDecimal(0))
       view.findViewById<TextView>(ViewIds.tv_max).text = getString(R.string.currency_parameter, order.cashback)
       mSeekBar.apply {
           // SeekBar progress is whole numbers, so the max is the cashback truncated, e.g. 12.75
           // gives 12.
           max = order.cashback.toInt()
           setOnSeekBarChangeListener(SeekBarListener(mEditText, order))
       }
       mEditText.apply {
           onFocusChangeListener = FocusListener(mEditText)
           addTextChangedListener(AmountTextWatcher(mSeekBar))
       }
       view.findViewById<Button>(R.id.button_submit).apply {
           setOnClickListener(object: View.OnClickListener{
               override fun onClick(v: View) {
                   try {
                       // A blank field counts as "0", which passes both checks and is stored as
                       // "0".
                       val amount = if (mEditText.text.toString().isEmpty()) "0" else mEditText.text.toString()
                       // The balance check runs before the decimal check. For example, with
                       // cashback 12.75, "13" gets the balance toast. Text such as "abc" throws
                       // from toBigDecimal and is caught below.
                       if (amount.toBigDecimal() > order.cashback){
                           showHtmlToast(
                               "${getString(R.string.balance_validation_1)} ${order.cashback} ${getString(R.string.balance_validation_2)}")
                       } else if (amount.split(".").size == 2 && amount.split(".")[1].length > 2){
                           showHtmlToast(
                               getString(R.string.balance_validation_3))
                       } else {
                           // The view model is scoped to the activity, so the value is shared with
                           // other fragments of that activity.
                           val paymentViewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
                           // The accepted amount is capped at the view model's price.
                           paymentViewModel.cashback = if (amount.toBigDecimal() > paymentViewModel.price.toBigDecimal()) {
                               paymentViewModel.price
                           } else {
                               amount
                           }
                           paymentViewModel.setStep(11)
                       }
                   } catch (e: NumberFormatException){
                       // A price that does not parse also lands here.
                       showHtmlToast(getString(R.string.error_numbers_only))
                   }
               }
           })
       }
       return view
   }

   override fun onDestroyView() {
       super.onDestroyView()
   }

   private fun showHtmlToast(text: String){
       // Html.fromHtml interprets the text as HTML, so markup in the resource strings is rendered
       // rather than shown.
       Toast.makeText(activity?.applicationContext, Html.fromHtml(text),Toast.LENGTH_SHORT).show()
   }

   class SeekBarListener(private val editText: EditText, private val order: Order) : SeekBar.OnSeekBarChangeListener {
       override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
           // Only drags by the user write text. Progress set by AmountTextWatcher is skipped,
           // which stops the two listeners from feeding each other.
           if (fromUser){
               // At the far end, the exact cashback is written instead of the truncated progress,
               // e.g. "12.75" rather than "12".
               if (progress == seekBar?.max){
                   editText.setText(order.cashback.toString())
               } else {
                   editText.setText(progress.toString())
               }
           }
       }

       override fun onStartTrackingTouch(seekBar: SeekBar?) {
           // Clearing focus during a drag means the next tap into the field gains focus again and
           // runs FocusListener.
           editText.clearFocus()
       }

       override fun onStopTrackingTouch(seekBar: SeekBar?) {

       }
   }

   private class FocusListener(private val editText: EditText) : View.OnFocusChangeListener {
       override fun onFocusChange(v: View?, hasFocus: Boolean) {
           if (hasFocus){
               // A lone "0" is cleared when the field gains focus, so typing does not produce
               // "07". Other values are left as they are.
               if (editText.text.toString() == "0"){
                   editText.setText("")
               }
           }
       }
   }

   class AmountTextWatcher(private val seekBar: SeekBar) : TextWatcher {
       override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

       }

       override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

       }

       override fun afterTextChanged(s: Editable?) {
           if (TextUtils.isEmpty(s)){
               seekBar.progress = 0
           } else {
               // The fraction is dropped for the seek bar, e.g. "7.9" moves it to 7. Programmatic
               // progress changes arrive with fromUser false, so SeekBarListener does not rewrite
               // the text. A partial number such as "." leaves the seek bar where it is.
               val currentAmount = s.toString().toBigDecimalOrNull()?.toInt() ?: return
               // SeekBar clamps progress to its range. For example, typing "20" with max 12 moves
               // the bar to 12 while the text stays "20", and submit then rejects it.
               if (seekBar.progress != currentAmount){
                   seekBar.progress = currentAmount
               }
           }
       }
   }
}
