package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.Account;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.List;

/**
 * Rows come from Account objects: title, body text and createdAt as the date line.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private final List<Account> notifications;
    private Context context;

    public NotificationAdapter(Context context, List<Account> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        holder.notification = notifications.get(position);
        holder.titleView.setText(holder.notification.getTitle());
        holder.textView.setText(holder.notification.getBody());
        holder.dateView.setText(holder.notification.getCreatedAt());

        // getTitle() must not be null. Visibility is set in both branches so a rebind never keeps
        // the previous state.
        if(holder.notification.getTitle().isEmpty())
            holder.titleView.setVisibility(View.GONE);
        else
            holder.titleView.setVisibility(View.VISIBLE);

        // The listener reads holder.notification at click time, so it acts on the item bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A transactionId of 0 makes the row do nothing; any other id is passed on as the
                // transaction to open. context must be a BaseActivity or the cast fails on click.
                if(holder.notification.getTransactionId() != 0)
                    ((BaseActivity) context)
                            .openTransactionDetails(holder.notification.getTransactionId());
            }
        });
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.item_notification, parent, false);

        TextView title = root.findViewById(R.id.textView_notificationTitle);
        TextView text = root.findViewById(R.id.textView_notificationText);
        TextView date = root.findViewById(R.id.textView_notificationDate);

        return new NotificationViewHolder(root, title, text, date);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        Account notification;

        final View itemView;
        TextView titleView;
        TextView textView;
        TextView dateView;

        NotificationViewHolder(View itemView, TextView title, TextView text, TextView date) {
            super(itemView);
            this.itemView = itemView;
            this.textView = text;
            this.titleView = title;
            this.dateView = date;
        }
    }

    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
