/*
 * Shows the saved card's date and lets the user remove the card. A confirmation dialog starts a
 * removeCard request, and while it runs a progress bar replaces the content. On error the content
 * comes back with a toast; on a result the locally saved user's card fields are cleared and the
 * flow returns to the credit splash. progressBar and viewContainer are lateinit fields set in
 * onCreateView, so applyLoadingState must not run before that.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.ids.ViewIds
import app.api.BaseApi
import app.api.CustomerApi
import app.ui.common.AppPreferences
import app.network.request.ErrorKind
import app.network.request.ErrorListener
import app.network.request.ResultListener
import com.daldavik.carlo_customer.R
import java.util.HashMap

class CreditMyFragment : Fragment() {
    
    private lateinit var progressBar: ProgressBar
    private lateinit var viewContainer: View

    /**
     * Keeps exactly one of the two views visible: true shows the progress bar and hides the
     * content, and false does the reverse.
     */
    private fun applyLoadingState(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        viewContainer.visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view:View = inflater.inflate(R.layout.fragment_credit_my, container, false)
        // Captured once and used by the callbacks below; prefs.user is read again each time it is
        // accessed.
        val prefs = AppPreferences.from(context)
        
        progressBar = view.findViewById(ViewIds.proccess_indicator)
        viewContainer = view.findViewById<ConstraintLayout>(ViewIds.container)

        val date = view.findViewById<TextView>(ViewIds.date_textView)
        // The stored card date is shown. It is emptied once the credit is cleared.
        date.setText(prefs.user.cardDate)

        view.findViewById<ImageButton>(ViewIds.button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dialog = Dialog(requireContext())
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setContentView(R.layout.dialog_confirm_credit)
                dialog.show()
                // The safe call means that if the dialog layout has no such button, no listener is
                // set and confirming does nothing.
                dialog.findViewById<Button>(R.id.button_submit)?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()

                        // Only the error path restores the content; the result path navigates away
                        // instead.
                        applyLoadingState(true)
                        // Errors reported through BaseApi end the loading state and show the
                        // server's description as a toast.
                        val customerApi = CustomerApi.create(BaseApi(context, object: ErrorListener {
                            override fun onError(message: ErrorKind?, desc: String?) {
                                applyLoadingState(false)
                                Toast.makeText(context,desc, Toast.LENGTH_SHORT).show()
                            }

                        }))

                        // Removes the card stored as the saved user's cardId.
                        customerApi.removeCard(prefs.user.cardId,  object :
                            ResultListener<String, String> {
                            // The local user is reset and saved before moving to the credit
                            // splash, which routes on the saved user. The reset sets cardId to 0
                            // and cardDate to an empty string.
                            override fun onResult(result: String?, desc: String?) {
                                val user = prefs.user
                                user.cardId = 0
                                user.cardDate = ""
                                prefs.saveUser(user)

                                Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                                // Reached only after the cleared user has been saved above, so the
                                // splash reads the updated state.
                                NavHostFragment.findNavController(this@CreditMyFragment).navigate(R.id.action_creditMyFragment_to_creditSplashFragment)
                            }
                        })

                    }

                })
                
                // As with submit, a missing cancel button leaves the dialog with no way to close
                // it from its own buttons.
                dialog.findViewById<Button>(R.id.cancel_button)?.setOnClickListener(CreditMyDismissListener(dialog))
            }

        })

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
