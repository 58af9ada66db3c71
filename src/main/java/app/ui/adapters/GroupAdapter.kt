/*
 * Shows a list of CategoryStat rows in a RecyclerView, each with a Picasso-loaded icon, a name,
 * and either its total, share and transaction count or a no-transactions note. getItemViewType
 * picks the empty layout whenever a group's total is zero, and onBindViewHolder repeats the same
 * test to decide which fields to fill, so the two checks must stay in step. Data arrives only
 * through addGroups, which appends, so a caller replacing the list calls clearGroups first; both
 * redraw every row at once.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.wallet.CategoryStat
import com.squareup.picasso.Picasso
import com.daldavik.carlo_customer.R
import java.math.BigDecimal

class GroupAdapter(private val context: Context): RecyclerView.Adapter<GroupAdapter.GroupViewHolder>(){

    fun interface OnGroupClickListener {
        fun onGroupClick(group: CategoryStat)
    }

    /**
     * Being lateinit, it must be assigned before any row is tapped, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clickListener: OnGroupClickListener
    private val groupType = 1
    private val emptyType = 2

    private val groups = ArrayList<CategoryStat>()
    fun clearGroups(){
        groups.clear()
        notifyDataSetChanged()
    }

    inner class GroupViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(ViewIds.image)
        val nameView = itemView.findViewById<TextView>(ViewIds.textView_name)
        val amountView = itemView.findViewById<TextView>(ViewIds.textView)
        val countView = itemView.findViewById<TextView>(ViewIds.tv_count)
        val percentView = itemView.findViewById<TextView>(ViewIds.tv_percent)
        val progressBar = itemView.findViewById<ProgressBar>(ViewIds.progress_bar)

        init {
            itemView.setOnClickListener {
                // A row that is being cleared or refreshed has no position yet
                if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                    clickListener.onGroupClick(groupAt(bindingAdapterPosition))
            }
        }
    }

    private fun groupAt(position: Int) = groups[position]
    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groupAt(position)

        if (group.iconUrl.isNullOrEmpty()) {
            // A load still pending for the row's earlier group would show that group's icon
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
        } else Picasso.get().load(group.iconUrl).into(holder.imageView)
        holder.nameView.text = group.name
        // compareTo rather than equals ignores scale, so a total of 0.00 counts as zero just like
        // 0 and gets the empty treatment.
        if (group.total.compareTo(BigDecimal(0))==0){
            holder.amountView.text = ""
            holder.countView.text = context.getString(R.string.no_transactions)
            holder.percentView.text = ""
            holder.progressBar.progress = 0
        }else {
            holder.amountView.text = context.getString(R.string.currency_parameter, group.total)
            holder.percentView.text = group.percentage.toString() + "%"
            // The bar takes percentage.toInt() while the label shows percentage as it is, so where
            // percentage holds a fraction such as 42.7 the text reads 42.7% over a bar at 42.
            holder.progressBar.progress = group.percentage.toInt()
            // Only a count of exactly 1 takes the singular string; every other count, including 0,
            // uses the plural one.
            if (group.count==1)
                holder.countView.text = context.getString(R.string.transaction_parameter, group.count)
            else holder.countView.text = context.getString(R.string.transactions_parameter, group.count)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val group = groupAt(position)
        return if (group.total.compareTo(BigDecimal(0))==0) emptyType else groupType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val layout = if (viewType==emptyType) R.layout.item_purchase_group_empty else R.layout.item_purchases_group
        val view = LayoutInflater.from(parent.context).inflate(layout,parent,false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groups.size
    }
    fun addGroups(groups: List<CategoryStat>){
        // Appends to the rows already held without checking for duplicates.
        this.groups.addAll(groups)
        notifyDataSetChanged()
    }

}
