/*
 * Shows the outcome of the payment held in the activity-scoped PaymentViewModel. When
 * getTransaction returns a transaction, its scanned flag picks the success or failure title, icon
 * and texts. Its date, time, shop and amounts fill the receipt fields. The shop picture is a round
 * initials tile, used alone or as Picasso's placeholder and error image. With no transaction the
 * layout keeps its inflated contents.
 */
package com.daldavik.carlo_customer.views.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.wallet.PaymentViewModel
import app.ui.common.AppPreferences
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.squareup.picasso.Picasso
import com.daldavik.carlo_customer.R
import com.daldavik.carlo_customer.masters.BaseActivity
import com.daldavik.carlo_customer.masters.CarloApplication
import java.math.BigDecimal

class ScanSummaryFragment : Fragment() {

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_scan_summary, viewGroup, false)
        // The model is scoped to the activity, so this is the same instance the earlier payment
        // fragments wrote their price and step into.
        val model = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)
        val transaction = model.getTransaction()
        if (transaction != null) {
            // scanned decides success or failure. On failure, the second line shows the model's
            // server message instead of a fixed text.
            if (transaction.isScanned) {
                (activity as? BaseActivity)?.setTitle(getString(R.string.scan_payment_successful))
                view.findViewById<ImageView>(R.id.image)
                    .setImageResource(R.drawable.ic_generate_success)
                view.findViewById<TextView>(R.id.text).text = getString(R.string.scan_thank)
                view.findViewById<TextView>(R.id.text2).text = getString(R.string.scan_successful)
            } else {
                (activity as? BaseActivity)?.setTitle(getString(R.string.scan_payment_failed))
                view.findViewById<ImageView>(R.id.image)
                    .setImageResource(R.drawable.ic_generate_failed)
                view.findViewById<TextView>(R.id.text).text = getString(R.string.scan_sorry)
                view.findViewById<TextView>(R.id.text2).text = model.getMessage()
            }
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

            // Date and time come as text from the transaction and are shown unchanged.
            val date = transaction.createdAt
            val time = transaction.createdTime
            val shop = transaction.shop

            view.findViewById<TextView>(R.id.tv_date).text = date
            view.findViewById<TextView>(R.id.tv_time).text = time
            view.findViewById<TextView>(R.id.tv_shop).text = shop.name
            // All amounts go through the currency_parameter format string. Earned cashback gets a
            // leading plus and used cashback gets a leading minus.
            view.findViewById<TextView>(R.id.tv_amount).text =
                getString(R.string.currency_parameter, transaction.amount)
            view.findViewById<TextView>(R.id.tv_earned).text =
                "+" + getString(R.string.currency_parameter, transaction.cashbackEarned)
            view.findViewById<TextView>(R.id.tv_debited).text =
                getString(R.string.currency_parameter, transaction.cashPaid)

            // compareTo ignores scale, so a used cashback of 0.00 also hides both the label and
            // the value.
            if (transaction.cashbackUsed.compareTo(BigDecimal(0)) == 0) {
                view.findViewById<TextView>(R.id.tv_label_used).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_used).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_label_used).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_used).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_used).text =
                    "-" + getString(R.string.currency_parameter, transaction.cashbackUsed)
            }

            val image = view.findViewById<ImageView>(R.id.shop_imageView)
            // The tile is configured with the ImageView's layout width and height, so its size
            // follows the layout rather than a fixed value.
            val builder = CarloApplication.getAppHelper().beginConfig()
            builder.width(image.layoutParams.width)
            builder.height(image.layoutParams.height)
            val tileDrawable = builder.endConfig()
            // The colour is picked from the shop name, so the same shop always gets the same tile
            // colour.
            val drawable = tileDrawable.buildRound(
                AppPreferences.getInitials(shop.name),
                ColorGenerator.MATERIAL.getColor(shop.name)
            )

            // A non-empty shop.imageUrl is loaded with Picasso as the image source. When it is null
            // or empty, only the tile is shown.
            if (shop.imageUrl.isNullOrEmpty())
                image.setImageDrawable(drawable)
            else
                Picasso.get()
                    .load(shop.imageUrl)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(image)
        }

        // Submit sets the step to 10 whether or not a transaction was present.
        view.findViewById<Button>(R.id.button_submit).setOnClickListener(SubmitClickListener(model))

        return view
    }

    /**
     * Holds the model captured in onCreateView, so clicks reach the same activity-scoped instance.
     */
    private class SubmitClickListener(private val model: PaymentViewModel) : View.OnClickListener {
        override fun onClick(view: View) {
            model.setStep(10)
        }
    }
}
