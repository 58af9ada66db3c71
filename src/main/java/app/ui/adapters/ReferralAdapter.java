/*
 * Lists Option objects in a RecyclerView as item_referral rows. onCreateViewHolder looks up the
 * date and cashback views once and hands them to the holder, so binding only sets text. The stored
 * context is used to format the amount.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.Option;

import com.daldavik.carlo_customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per Option: getDate() fills the date line and getAmount() the earned cashback.
 */
public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    private final List<Option> referrals;
    /**
     * Used in binding rather than a view's context, so it must be non-null.
     */
    private Context context;

    public ReferralAdapter(Context context, ArrayList<Option> referrals) {
        this.referrals = referrals;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ReferralViewHolder holder, int position) {

        holder.referral = referrals.get(position);
        holder.dateView.setText(holder.referral.getDate());
        // The amount is formatted into the currency_parameter string, so it appears with its
        // currency.
        holder.cashbackView.setText(context.getString(R.string.currency_parameter, holder.referral.getAmount()));

    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.item_referral, parent, false);

        TextView date = root.findViewById(R.id.date_textView);
        TextView cashback = root.findViewById(R.id.earnedCashback_textView);

        // Arguments follow the holder constructor's order, date view first and then cashback view;
        // swapping them would put each value in the other field.
        return new ReferralViewHolder(root, date, cashback);
    }

    @Override
    public int getItemCount() {
        return referrals.size();
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder {

        Option referral;

        TextView cashbackView;
        TextView dateView;


        ReferralViewHolder(View itemView, TextView dateView, TextView cashbackView) {
            super(itemView);

            this.dateView = dateView;
            this.cashbackView = cashbackView;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so holders are reused only for the position
        // they were built for.
        return position;
    }
}
