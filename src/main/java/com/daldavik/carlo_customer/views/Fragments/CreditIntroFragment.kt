/*
 * Shows the credit introduction text. On submit it opens a confirmation dialog: confirming
 * dismisses the dialog and navigates to the credit registration screen, while cancelling only
 * closes it. A fresh dialog is created on every click.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import com.daldavik.carlo_customer.R
import java.util.HashMap

class CreditIntroFragment : Fragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view:View = inflater.inflate(R.layout.fragment_credit_intro, container, false)

        view.findViewById<Button>(ViewIds.button_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = Dialog(requireContext())
                // A transparent window background lets the dialog layout's own shape show without
                // the default frame.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setContentView(R.layout.dialog_confirm_bank)
                dialog.show()
                // These lookups search the dialog's content, so they only work after
                // setContentView has run above.
                dialog.findViewById<Button>(ViewIds.button_submit).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The dialog belongs to the activity window, so it is dismissed first to
                        // keep it from staying over the next screen.
                        dialog.dismiss()

                        NavHostFragment.findNavController(this@CreditIntroFragment).navigate(R.id.action_creditIntroFragment_to_creditRegisterFragment)
                    }
                })
                dialog.findViewById<Button>(ViewIds.cancel_button).setOnClickListener(CreditIntroDismissListener(dialog))
            }
        })

        val textView = view.findViewById<TextView>(ViewIds.creditDescription_textView)
        // The string resource is parsed as HTML so that its tags show as formatting instead of
        // literal text.
        textView.setText(Html.fromHtml(getString(R.string.credit_description)))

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
