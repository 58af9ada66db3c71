/*
 * Click listener that only dismisses the dialog it was built with.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Dialog
import android.view.View

internal class CreditIntroDismissListener internal constructor(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
