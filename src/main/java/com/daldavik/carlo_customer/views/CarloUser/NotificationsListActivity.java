/*
 * Loads the customer's notifications once, in onCreate, and hands them to NotificationAdapter. The
 * empty view is shown when the list is empty. Returning to this screen does not reload the list.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CustomerApi;
import app.network.request.ResultListener;
import app.ui.adapters.NotificationAdapter;
import app.wallet.Account;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.ArrayList;

/**
 * Lists the customer's notifications. A row with a transaction opens it through
 * openTransactionDetails, which needs the proccess_indicator of this layout.
 */
public class NotificationsListActivity extends BaseActivity {

    private RecyclerView notificationList;
    private View noNotificationsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notifications_list);
        // The layout is set first, so the base class's progressIndicator is available when
        // loadNotifications shows it on the next call.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.action_notifications));
        loadNotifications();
    }

    private void loadNotifications() {
        progressIndicator.setVisibility(View.VISIBLE);
        CustomerApi.create(getRequestHandler()).getNotifications(new ResultListener<ArrayList<Account>, String>() {
            @Override
            public void onResult(ArrayList<Account> notifications, String message) {
                progressIndicator.setVisibility(View.GONE);
                // An empty list still gets an adapter; only the placeholder view changes.
                noNotificationsView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
                notificationList.setAdapter(new NotificationAdapter(getActivityContext(), notifications));
            }
        });
    }

    @Override
    public void setupViews() {
        notificationList = findViewById(R.id.notification_list);
        noNotificationsView = findViewById(R.id.no_notifications);
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onClick(View v) {
    }
}
