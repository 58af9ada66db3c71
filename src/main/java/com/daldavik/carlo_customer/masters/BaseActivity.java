/*
 * Base activity that inflates the layout, wires views and handles request errors in one fixed
 * order. Subclasses call setContentView, which only records the layout id; onCreate then applies
 * the saved language, inflates that layout, looks up the progress indicator, builds the request
 * error handler and calls setupViews and setupListeners. The error handler resets the shared
 * progress, refresh and submit views before reporting the error. Authentication errors clear the
 * stored user and restart at the splash screen. Other errors go to a refresh snackbar, a toast or
 * a long toast, depending on the error kind and on whether the layout has a parent panel.
 */
package com.daldavik.carlo_customer.masters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.api.TransactionApi;
import app.wallet.Transaction;
import app.ui.common.AppPreferences;
import app.network.request.ErrorContext;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;

import com.google.android.material.snackbar.Snackbar;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;
import com.daldavik.carlo_customer.views.Fragments.ReportIssueDialogFragment;

import java.util.Locale;

/**
 * This class represent base features related to an {@link android.app.Activity}
 */
public abstract class BaseActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Holds the snackbar most recently shown by showSnackbar.
     */
    protected Snackbar snackbar;
    /**
     * Looked up from the inflated layout in onCreate; null when the layout has no
     * proccess_indicator view.
     */
    protected View progressIndicator;
    /**
     * Not assigned in this class; while null, the error handler skips showProgress.
     */
    protected View contentView;
    /**
     * Set to this at the start of onCreate and null before then, so helpers that read preferences
     * through it only work after that point.
     */
    private Context context;
    /**
     * Built by initRequestHandler during onCreate; getRequestHandler returns it to callers that
     * issue requests.
     */
    private ErrorContext requestHandler;
    /**
     * Recorded by the overridden setContentView and inflated in onCreate; it stays 0 unless
     * setContentView runs before this class's onCreate.
     */
    int layoutResId;

    /**
     * Lets an override of initRequestHandler install its own handler, since the field is private;
     * BaseFormActivity does this.
     */
    public void setRequestHandler(ErrorContext requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**
     * Used to change application language
     *
     * @param language new language code
     */
    protected void changeLanguage(String language) {
        // The code saves the choice first, so applySavedLanguage restores it on the next onCreate.
        AppPreferences.from(context).setLanguage(language);
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.setLocale(myLocale);
        // The updated configuration only affects resources loaded after this call, which is why
        // onCreate calls this before inflating the layout.
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
    }

    /**
     * Used to show toast
     *
     * @param text input message text
     */
    protected void showToast(String text) {
        // The text is parsed as HTML, so markup in server messages is rendered rather than shown
        // literally.
        Toast.makeText(getApplicationContext(),
                Html.fromHtml(text), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This must come before applySavedLanguage, which reads preferences through this field.
        context = this;


        applySavedLanguage();


        // The layout is inflated only here, after the locale is set, so its strings resolve in the
        // saved language.
        super.setContentView(layoutResId);

        progressIndicator = findViewById(R.id.proccess_indicator);

        // The handler is built before setupViews so that subclass setup code can already use
        // getRequestHandler.
        initRequestHandler();
        setupViews();
        setupListeners();
    }

    /**
     * Used to show snackbar
     *
     * @param text input message text
     */
    public void showSnackbar(String text) {
        // The layout must contain parent_panel. The snackbar stays until dismissed, and its
        // refresh action recreates the whole activity.
        snackbar = Snackbar.make(findViewById(R.id.parent_panel), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.setAction(getResources().getString(R.string.refresh), new OnClickListener() {
            @Override
            public void onClick(View v) {
                recreate();
            }
        });

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Allows up to four lines, so long error messages are not cut to the default length.
        tv.setMaxLines(4);

        snackbar.show();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Any exception thrown during dispatch is caught, and the touch is reported as not
            // handled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Used to show a dialog for related transaction
     *
     * @param transactionId input id of related transaction
     */
    protected void showTransactionDialog(int transactionId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already showing under the same tag is removed in the same transaction, so
        // only one such dialog is open at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack makes the back button pop the dialog transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        ReportIssueDialogFragment writeFragment = new ReportIssueDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog fragment reads the id from its arguments under this key.
        bundle.putInt("transaction_id", transactionId);

        writeFragment.setArguments(bundle);


        writeFragment.show(ft, "dialog");
    }

    /**
     * Used to show toast message
     *
     * @param id resource id of text
     */
    protected void showMessageRes(int id) {
        Toast.makeText(getApplicationContext(),
                id, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Abstract method to be implemented for setting-up views in activity
     */
    public abstract void setupViews();

    /**
     * Abstract method to be implemented for setting listeners to views
     */
    protected abstract void setupListeners();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the toolbar back arrow that setTitle enables; it closes this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Used to initiate request handler
     */
    public void initRequestHandler() {
        // Each callback first undoes the busy state (refresh spinner, disabled submit button,
        // visible indicator) and then reports the error.
        requestHandler = new ErrorContext(this, new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {

                if (findViewById(R.id.swipeToRefresh) != null)
                    ((SwipeRefreshLayout) findViewById(R.id.swipeToRefresh)).setRefreshing(false);

                if (findViewById(R.id.button_submit) != null)
                    findViewById(R.id.button_submit).setEnabled(true);
                if (findViewById(R.id.proccess_indicator) != null)
                    findViewById(R.id.proccess_indicator).setVisibility(View.GONE);

                // showProgress needs both views, so it runs only when both are set.
                if (contentView != null && progressIndicator != null)
                    showProgress(false);

                // Clears the stored user and starts the splash screen in a new task, dropping
                // every activity in the old task.
                if (errorKind == ErrorKind.AuthenticationError) {
                    AppPreferences.from(getActivityContext()).clearUser();
                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(),
                            Html.fromHtml(message), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // With a parent panel, network and timeout errors get a snackbar whose action
                    // retries by recreating the activity. Other errors get a short toast. Without
                    // a parent panel, every message goes to a long toast.
                    if (findViewById(R.id.parent_panel) != null) {
                        if (errorKind == ErrorKind.NetworkError || errorKind == ErrorKind.TimeOutError) {
                            showSnackbar(Html.fromHtml(message).toString());
                        } else {
                            showToast(message);
                        }
                    } else
                        Toast.makeText(getApplicationContext(),
                                Html.fromHtml(message), Toast.LENGTH_LONG)
                                .show();
                }

            }
        });
    }

    /**
     * Used to get screen width
     *
     * @return screen width in pixels
     */
    public int getScreenWidth() {
        // Reads the default display's metrics through this activity's window manager and returns
        // the full width in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only records the id; onCreate inflates it. A subclass must therefore call this before
        // super.onCreate, or a layout id of 0 is inflated.
        this.layoutResId = layoutResID;

    }

    @Override
    public void setTitle(CharSequence title) {
        // The layout must contain a toolbar view. That toolbar becomes the action bar, with a
        // left-arrow icon that onOptionsItemSelected maps to finish.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextAppearance(getActivityContext(), R.style.ToolbarTitleText);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Used to get current activity context
     *
     * @return related context object
     */
    public Context getActivityContext() {
        return context;
    }

    /**
     * Used to get current activity request handler
     *
     * @return {@link ErrorContext} object
     */
    public ErrorContext getRequestHandler() {
        return requestHandler;
    }

    /**
     * Used to reset number of notification items of current notification
     */

    protected void loadSettings() {
        // Asks the server to reset the notification counter; errors and results are both ignored.
        CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String msg) {

            }
        })).resetNotificationCounter(new ResultListener<String, String>() {
            @Override
            public void onResult(String t, String msg) {

            }
        });
    }


    /**
     * Used to apply selected language in app
     */
    protected void applySavedLanguage() {
        // Re-applies the language stored by changeLanguage; onCreate calls this before inflating
        // the layout.
        changeLanguage(AppPreferences.from(context).getLanguage());
    }

    /**
     * Shows the progress UI and hides the content view.
     */
    public void showProgress(final boolean show) {
        // Takes its duration from the platform's long animation time.
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_longAnimTime);

        // Visibility is set at once and set again when the fade ends, so the views end in the
        // right state even if the fade is cancelled. Both contentView and progressIndicator must
        // be non-null.
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        contentView
                .animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentView.setVisibility(show ? View.GONE
                                : View.VISIBLE);
                    }
                });

        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        progressIndicator
                .animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressIndicator.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });
    }

    /**
     * Used to start request for getting transaction details and starting related activity
     *
     * @param transactionId id of related transaction
     */
    public void openTransactionDetails(int transactionId) {
        // The layout must contain proccess_indicator; it stays visible until the request succeeds
        // or fails.
        findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        TransactionApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String message) {
                findViewById(R.id.proccess_indicator).setVisibility(View.GONE);
                showToast(message);
            }
        })).getTransaction(transactionId, new ResultListener<Transaction, String>() {
            @Override
            public void onResult(Transaction obj, String msg) {
                findViewById(R.id.proccess_indicator).setVisibility(View.GONE);
                Intent intent = new Intent(getActivityContext(), TransactionDetailsActivity.class);
                intent.putExtra("transaction", obj);
                // The details open with request code 300, which lets onActivityResult tell this
                // result apart from others.
                startActivityForResult(intent, 300);
            }
        });
    }

    /**
     * Used to open confirm dialog
     *
     * @param message content of dialog
     */
    protected void showConfirmation(final String message) {
        // Uses the standard confirmation title and centred text.
        showConfirmDialog(getString(R.string.confirmation), message, true);
    }

    /**
     * Used to confirm dialog
     *
     * @param title    dialog title
     * @param message  content of dialog
     * @param isCenter whether title and content are centered
     */
    protected void showConfirmDialog(String title, final String message, boolean isCenter) {


        // The dialog is built on the activity context set in onCreate.
        final Dialog dialog = new Dialog(context);
        if (dialog.getWindow() != null) {
            // The transparent window background lets the dialog_confirm layout's own background
            // show instead of the default frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm);


        ((TextView) dialog.findViewById(R.id.textView)).setText(title);
        ((TextView) dialog.findViewById(R.id.text)).setText(message);

        if (isCenter) {
            ((TextView) dialog.findViewById(R.id.textView)).setGravity(Gravity.CENTER);
            ((TextView) dialog.findViewById(R.id.text)).setGravity(Gravity.CENTER);
        }

        // The layout must contain textView, text, button_submit and cancel_button. Each button
        // dismisses the dialog before calling its hook, so onConfirm or onCancel runs with the
        // dialog already closed.
        dialog.show();


        (dialog.findViewById(R.id.button_submit)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                onConfirm();
            }
        });

        (dialog.findViewById(R.id.cancel_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                onCancel();
            }
        });
    }

    /**
     * Used for actions that related to confirming message
     */

    protected  void onConfirm() {

    }

    /**
     * Used for actions that related to cancelling message
     */
    protected void onCancel() {

    }


}
