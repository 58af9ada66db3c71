/*
 * Shows one Transaction passed in the launching intent and lets the user confirm or cancel it
 * through TransactionApi. onCreate reads the transaction, initFromIntent dismisses the matching
 * notification, and showTransactionDetails draws every view from the transaction field. After a
 * confirm or cancel request succeeds, the field is updated locally and the whole screen is
 * redrawn, so the transaction must be set before any other method runs.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.TransactionApi;
import app.wallet.Status;
import app.wallet.Transaction;
import app.ui.common.ScreenTracker;
import app.network.request.ResultListener;

import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.math.BigDecimal;

public class TransactionDetailsActivity extends BaseActivity {

    /**
     * This is set in onCreate and changed only by the onClick callback. Each change is followed by
     * a full redraw.
     */
    Transaction transaction;

    /**
     * Every view is rewritten from the transaction each time, so this can be called again after
     * any change.
     */
    public void showTransactionDetails() {
        // getImageUrl() is loaded as the shop image path. It is skipped when empty because Picasso
        // rejects an empty path.
        if (!TextUtils.isEmpty(transaction.getShop().getImageUrl())) {
            Picasso.get().load(transaction.getShop().getImageUrl()).into(((ImageView) findViewById(R.id.image)));
        }
        ((TextView) findViewById(R.id.textView_name)).setText(transaction.getShop().getName());
        ((TextView) findViewById(R.id.textView)).setText(getString(R.string.currency_parameter, transaction.getAmount()));
        ((TextView) findViewById(R.id.date_textView)).setText(transaction.getCreatedAt());

        ((TextView) findViewById(R.id.tv_earned)).setText("+".concat(getString(R.string.currency_parameter,
                transaction.getCashbackEarned())));

        // compareTo ignores scale, so both 0 and 0.00 show with no sign. Any other value gets a
        // leading minus; for example, 5 shows as "-" plus the formatted 5.
        if (transaction.getCashbackUsed().compareTo(new BigDecimal(0)) == 0)
            ((TextView) findViewById(R.id.tv_used)).setText(getString(R.string.currency_parameter, transaction.getCashbackUsed()));
        else
        ((TextView) findViewById(R.id.tv_used)).setText("-".concat(getString(R.string.currency_parameter, transaction.getCashbackUsed())));

        ((TextView) findViewById(R.id.tv_category)).setText(transaction.getCategoryName());
        ((TextView) findViewById(R.id.tv_card)).setText(getString(R.string.currency_parameter, transaction.getCashPaid()));
        // Only Canceled shows as canceled in orange. Every other status, Pending included, shows
        // as completed in black.
        if (transaction.getStatus() == Status.Canceled) {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.canceled));
            ((TextView) findViewById(R.id.tv_status)).setTextColor(androidx.core.content.ContextCompat.getColor(getActivityContext(), R.color.orange));
        } else {
            ((TextView) findViewById(R.id.tv_status)).setText(getString(R.string.completed));
            ((TextView) findViewById(R.id.tv_status)).setTextColor(androidx.core.content.ContextCompat.getColor(getActivityContext(), R.color.black));
        }
        // The action container appears only for a transaction that is both Pending and processed.
        if (transaction.getStatus() == Status.Pending && transaction.isProcessed())
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.container).setVisibility(View.GONE);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupViews() {
        progressIndicator = findViewById(R.id.proccess_indicator);
        contentView = findViewById(R.id.form_container);
    }

    @Override
    public void onClick(View v) {
        // button_submit sends flag 1, which cancels. Any other clicked view sends 0, which
        // confirms.
        final int cancelFlag = (v.getId() == R.id.button_submit) ? 1 : 0;
        showProgress(true);
        TransactionApi api = TransactionApi.create(getRequestHandler());
        api.confirmCancelTransaction(transaction.getId(), cancelFlag, new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String details) {
                // Flag 1 sets Canceled, and flag 0 clears processed. Either change fails the
                // Pending-and-processed test, so the redraw hides the action container.
                if (cancelFlag == 1)
                    transaction.setStatus(Status.Canceled);
                else
                    transaction.setProcessed(false);
                showTransactionDetails();
                showProgress(false);
                // The activity stays open, and the caller learns from the result that the
                // transaction changed.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_details);
        super.onCreate(savedInstanceState);
        // Later code uses the transaction without a null check, so the "transaction" extra must be
        // present.
        transaction = (Transaction) getIntent().getSerializableExtra("transaction");
        setTitle(getString(R.string.transaction_number, transaction.getId()));
        ScreenTracker.forActivity(this, "Transaction details");


        // This has to run after the transaction is assigned, because it uses the id and redraws
        // the screen.
        initFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Only the report-issue item is forced visible. The other menu_home items keep their
        // inflated visibility.
        menu.findItem(R.id.action_reportIssue).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_reportIssue) {
            // There is no early return, so the selection still reaches super and its value is
            // returned.
            showTransactionDialog(transaction.getId());
        }

        return super.onOptionsItemSelected(item);
    }

    public void initFromIntent() {

        // The extra defaults to false, so loadSettings runs only when the sender asks for it.
        if (getIntent().getBooleanExtra("reset_notification_counter", false))
            loadSettings();
        // Notifications are posted under the transaction id, so opening this screen dismisses the
        // matching one. getSystemService can return null, which is why the guard is there.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(transaction.getId());

        showTransactionDetails();
    }
}
