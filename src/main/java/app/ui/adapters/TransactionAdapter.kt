/*
 * Lists Transaction rows for a RecyclerView with paging support: a placeholder Transaction
 * appended by showProgress and marked by loading is drawn as a spinner row at the end until
 * removeProgress drops it. getItemViewType sorts each position into the spinner, canceled or
 * regular layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder asks for
 * the type again so it fills only TransactionViewHolder rows. Regular rows show the shop, amount,
 * date and a cashback figure coloured by its sign, while canceled rows put a canceled label in
 * place of the date. Pending Picasso image loads are cancelled when a row is recycled.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.wallet.Status
import app.wallet.Transaction
import com.squareup.picasso.Picasso
import com.daldavik.carlo_customer.R
import java.math.BigDecimal

class   TransactionAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * lateinit, so it must be assigned before a row is tapped or the click throws
     * UninitializedPropertyAccessException; the spinner row never calls it because
     * ProgressViewHolder sets no listener.
     */
    lateinit var clickListener: OnTransactionClickListener
    /**
     * True between showProgress and removeProgress; while set, getItemViewType treats the last
     * position as the spinner whatever that element holds.
     */
    private var loading = false
    private val progressType = 0
    private val transactionType = 1
    private val canceledType = 2

    fun interface OnTransactionClickListener {
        fun onTransactionClick(transaction: Transaction)
    }

    private val transactions = ArrayList<Transaction>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType==canceledType)
            R.layout.item_purchase_canceled
        else {
            // The spinner row returns straight away, so only the canceled and regular types reach
            // the shared inflate below.
            if (viewType==progressType){
                val view = LayoutInflater.from(parent.context).inflate(R.layout.partial_progress_small,parent,false)
                return ProgressViewHolder(view)
            } else
                R.layout.item_purchase
        }
        val view = LayoutInflater.from(parent.context).inflate(layout,parent,false)
        return TransactionViewHolder(view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is TransactionViewHolder)
            // Stops a still-running image load from landing in this view after it is reused for
            // another transaction.
            Picasso.get().cancelRequest(holder.imageView)
    }
    inner class TransactionViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(ViewIds.shop_imageView)
        val nameView = itemView.findViewById<TextView>(ViewIds.textView_name)
        val priceView = itemView.findViewById<TextView>(ViewIds.textView)
        val cashbackView = itemView.findViewById<TextView>(ViewIds.tv_cashback)
        val dateView = itemView.findViewById<TextView>(ViewIds.date_textView)
        init {
            itemView.setOnClickListener {
                // A row that is being removed or rebound has no position yet
                if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                    clickListener.onTransactionClick(transactions[bindingAdapterPosition])
            }
        }
    }

    class ProgressViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            val progressBar = itemView.findViewById<ProgressBar>(ViewIds.proccess_indicator)
            progressBar.visibility = View.VISIBLE
        }

    }

    // A placeholder transaction at the end of the list stands for the loading row
    fun showProgress(){
        // The flag is set before the insert so getItemViewType already sees the new last row as
        // the spinner when RecyclerView asks for it.
        loading = true
        transactions.add(Transaction())
        notifyItemInserted(transactions.size-1)
    }

    fun clearTransactions(){
        transactions.clear()
        notifyDataSetChanged()
    }
    fun removeProgress(){
        loading = false
        // Whatever element is last gets removed, so this should run before addTransactions appends
        // a new page; the size check keeps an empty list from throwing.
        if (transactions.size>0) {
            val index = transactions.size - 1
            transactions.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int {
        return transactions.size
    }

    fun addTransactions(transactions: List<Transaction>){
        this.transactions.addAll(transactions)
        notifyDataSetChanged()
    }

    private fun getTransaction(position: Int) = transactions[position]

    override fun getItemViewType(position: Int) = if (position==transactions.size-1 && loading) progressType else {
        val transaction = transactions[position]
        if (transaction.status==Status.Canceled)
            canceledType
        else transactionType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        // Spinner rows are skipped here because their holder is not a TransactionViewHolder and
        // the cast would fail.
        if (type==transactionType || type == canceledType) {
            val viewHolder = holder as TransactionViewHolder
            val transaction = getTransaction(position)
            viewHolder.nameView.text = transaction.shop.name
            viewHolder.priceView.text = context.getString(R.string.currency_parameter,transaction.amount)
            val image  = transaction.shop.imageUrl
            if (image.isNullOrEmpty()) {
                viewHolder.imageView.setImageDrawable(null)
            } else Picasso.get().load(transaction.shop.imageUrl).into(viewHolder.imageView)
            if (transaction.status==Status.Canceled){
                viewHolder.dateView.text = context.getString(R.string.canceled)
                viewHolder.cashbackView.text = ""
            } else {
                viewHolder.dateView.text = transaction.createdAt

                // The sign of cashback picks the look: -3 gets orange text with no prefix added, 0
                // gets green with no prefix, and 5 gets green with a leading +.
                val compare = transaction.cashback.compareTo(BigDecimal(0))
                if (compare<0)
                    viewHolder.cashbackView.setTextColor(ContextCompat.getColor(context,R.color.orange))
                else viewHolder.cashbackView.setTextColor(ContextCompat.getColor(context,R.color.green))
                if(compare>0)
                    viewHolder.cashbackView.text = "+"+context.getString(R.string.currency_parameter,transaction.cashback)
                else viewHolder.cashbackView.text = context.getString(R.string.currency_parameter,transaction.cashback)
            }
        }
    }
}
