/*
 * Runs the main tabbed screen and keeps an activity-scoped Order view model in step with the
 * server and with balance broadcasts. onCreate seeds the view model from the stored user,
 * registers the Firebase token with the backend, links the bottom navigation to the toolbar title,
 * and opens a stored deep link once. Each onResume fetches the profile, copies it into the view
 * model, saves it, may show the promotions agreement dialog, and sets the notification icon from
 * the counter. Between onStart and onStop a receiver writes broadcast balances into the cashback
 * and saves the user.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;
import app.ui.common.AppPreferences;
import app.wallet.Order;
import app.wallet.OrderViewModelFactory;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.math.BigDecimal;

public class HomeActivity extends BaseActivity {
    /**
     * Set at the start of onCreate, which runs before onStart and onResume. The receiver, the
     * profile callbacks and the agreement dialog all read or write this instance.
     */
    private Order viewModel;
    /**
     * Null until onCreateOptionsMenu runs. updateNotificationIcon does nothing while it is null,
     * so a profile result that arrives before the menu is built leaves the icon unchanged.
     */
    private MenuItem notificationItem;

    /**
     * Registered only between onStart and onStop. It expects a numeric "balance" string extra. A
     * missing extra makes new BigDecimal throw NullPointerException, and text that is not a number
     * makes it throw NumberFormatException.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.setCashback(new BigDecimal(intent.getStringExtra("balance")));
            // The whole view model is stored as the user, so the new cashback becomes the seed
            // that onCreate reads on the next launch.
            AppPreferences.from(getActivityContext()).saveUser(viewModel);
        }
    };

    /**
     * Runs on every onResume and loads the profile. On error the icon is updated from the view
     * model already held, so it still reflects the last known notification counter.
     */
    private void fetchMerchants() {
        CustomerApi api = CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String errorMessage) {
                updateNotificationIcon(viewModel);

            }
        }));
        api.getProfile("HomeActivity", new ResultListener<Order, String>() {
            @Override
            public void onResult(Order result, String resultMessage) {
                // The locally held token replaces the fetched one before saving, so the token kept
                // on the device survives each refresh.
                result.setToken(viewModel.getToken());
                AppPreferences.from(getActivityContext()).saveUser(result);
                applyUserData(result);

                // The agreement dialog reappears on each resume for as long as the server still
                // reports the promotions as unanswered.
                if (result.isPromotionsUnanswered()) {
                    showMerchantsDialog();
                }
                updateNotificationIcon(result);
            }
        });
    }


    /**
     * Builds the dialog from its layout and gives both buttons one listener. Submit sends "1" to
     * updateAgreement and cancel sends "0". On success the dialog closes; on error it stays open
     * so the user can answer again.
     */
    private void showMerchantsDialog() {
        final Dialog dialog = new Dialog(getActivityContext());
        // getWindow can return null. The transparent window background leaves only the layout's
        // own drawing visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_merchants);
        final Button submitButton = dialog.findViewById(R.id.button_submit);
        final Button cancelButton = dialog.findViewById(R.id.cancel_button);
        final TextView messageView = dialog.findViewById(R.id.textView);
        final ProgressBar progressBar = dialog.findViewById(R.id.proccess_indicator);

        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button id picks the answer: a tap on cancel_button has an id other than
                // button_submit, so agree is "0".
                String agree = view.getId() == R.id.button_submit ? "1" : "0";
                // Both buttons are hidden while the request runs, so a second tap cannot send
                // another agreement call before the first one answers.
                progressBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
                CustomerApi api = CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
                    @Override
                    public void onError(ErrorKind kind, String errorMessage) {
                        // Reverses the hiding done before the request, so the dialog can be
                        // answered again after the toast.
                        progressBar.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.VISIBLE);
                        showToast(errorMessage);
                    }
                }));

                api.updateAgreement(agree, new ResultListener<String, String>() {
                    @Override
                    public void onResult(String result, String resultMessage) {
                        // Only the local flag is cleared. The next onResume fetch overwrites it
                        // through applyUserData with whatever the server reports.
                        viewModel.setPromotionsUnanswered(false);
                        dialog.dismiss();
                    }
                });
            }
        };
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Asks Firebase for the instance token, stores it locally as the FCM token, then sends it to
     * the backend. It returns silently if the task failed, and it ignores the errors and results
     * of saveToken. It runs on every onCreate, including recreation.
     */
    private void registerDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult().getToken();
                AppPreferences.from(getApplicationContext()).setFcmToken(token);
                CustomerApi api = CustomerApi.create(new BaseApi(getApplicationContext(), new ErrorListener() {
                    @Override
                    public void onError(ErrorKind kind, String errorMessage) {

                    }
                }));
                api.saveToken(token, new ResultListener<String, String>() {
                    @Override
                    public void onResult(String result, String resultTitle) {

                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory seeds the view model from the stored user. After recreation
        // ViewModelProvider returns the existing instance, so the seed applies only the first
        // time. It comes first, as the start tab (WalletFragment) reads it while the layout inflates.
        viewModel = new ViewModelProvider(this, new OrderViewModelFactory(AppPreferences.from(this).getUser())).get(Order.class);
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        registerDeviceToken();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Get NavController from Activity with the id of NavHostFragment
        NavController navController = Navigation.findNavController(this, R.id.fragment);
        // Setup bottom navigation view
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // Setup destination change listener
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                // Each tab destination sets its own toolbar title through the overridden setTitle.
                // Any other destination keeps the current title.
                switch (destination.getId()) {

                    case R.id.bottom_more:

                        setTitle(getString(R.string.bottom_menu));


                        break;

                    case R.id.bottom_refer:

                        setTitle(getString(R.string.refer_friends));

                        break;

                    case R.id.bottom_wallet:

                        setTitle(getString(R.string.bottom_wallet));


                        break;

                    case R.id.bottom_merchants:
                        setTitle(getString(R.string.bottom_merchants));
                        break;

                    default:
                        break;
                }
            }
        });


        // Single-top means that if the deep link's destination is already on top of the back
        // stack, it is reused rather than stacked again.
        NavOptions.Builder builder = new NavOptions.Builder();
        builder.setLaunchSingleTop(true);
        NavOptions options = builder.build();

        // Open the stored dynamic link once, then clear it
        String dyLink = AppPreferences.from(getActivityContext()).getDynamicLink();
        // The link is cleared only after a successful match. A link that the graph does not
        // recognise stays stored and is checked again on every onCreate.
        if (!TextUtils.isEmpty(dyLink)) {
            Uri deepLink = Uri.parse(dyLink);
            if (navController.getGraph().hasDeepLink(deepLink)) {
                navController.navigate(deepLink, options);
                AppPreferences.from(getActivityContext()).setDynamicLink("");
            }
        }


    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Finding the item once and keeping it lets later profile results swap the icon without
        // rebuilding the menu.
        menu.findItem(R.id.action_notification).setVisible(true);
        notificationItem = menu.findItem(R.id.action_notification);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notifications screen is started, and then the superclass result is still returned
        // for every item.
        if (item.getItemId()==R.id.action_notification) {
            Intent intent = new Intent(getActivityContext(), NotificationsListActivity.class);

            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from NotificationsListActivity refreshes
        // the counter and the icon.
        fetchMerchants();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is not exported, so only broadcasts from within this app reach it. This
        // registration is paired with the unregistration in onStop.
        registerReceiver(balanceReceiver, new IntentFilter("notify_balance"),
                Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registration in onStart, so balance updates are applied only while the
        // activity is started.
        unregisterReceiver(balanceReceiver);
    }

    /**
     * Finds the toolbar on each call and applies the title and its text style. The toolbar is
     * installed as the support action bar only when none is set yet.
     */
    @Override
    public void setTitle(CharSequence title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextAppearance(getActivityContext(), R.style.ToolbarTitleText);
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Swaps only the icon, based on the given Order's counter. Error callbacks pass the held view
     * model, and success callbacks pass the fetched result.
     */
    private void updateNotificationIcon(Order result) {
        if (notificationItem != null) {
            // Counter 0 shows the plain icon; other values, negative included, show the icon with
            // the dot.
            if (result.getNotificationCounter() == 0) {
                notificationItem.setIcon(getResources().getDrawable(R.drawable.menu_notifications));
            } else {
                notificationItem.setIcon(getResources().getDrawable(R.drawable.menu_notifications_dot));
            }

        }
    }

    /**
     * Copies the fields one by one into the existing view model rather than replacing it, so
     * anything holding this instance sees the new values. The token copied here was already set
     * from the view model in fetchMerchants, so it does not change.
     */
    private void applyUserData(Order result) {
        viewModel.setId(result.getId());
        viewModel.setToken(result.getToken());
        viewModel.setFirstName(result.getFirstName());
        viewModel.setLastName(result.getLastName());
        viewModel.setBirthday(result.getBirthday());
        viewModel.setCityId(result.getCityId());
        viewModel.setProfilePicture(result.getProfilePicture());
        viewModel.setPhone(result.getPhone());
        viewModel.setAddress(result.getAddress());
        viewModel.setEmail(result.getEmail());
        viewModel.setNotificationsOn(result.isNotificationsOn());
        viewModel.setPromotionsUnanswered(result.isPromotionsUnanswered());
        // Cashback is replaced only when it differs numerically. compareTo ignores scale, so 10.0
        // against 10.00 keeps the held value. Neither cashback may be null.
        if (result.getCashback().compareTo(viewModel.getCashback()) == 0) {
            //Keep
        } else {
            viewModel.setCashback(result.getCashback());
        }
        viewModel.setInvitationId(result.getInvitationId());
        viewModel.setReferralPercentage(result.getReferralPercentage());
        viewModel.setReferralCode(result.getReferralCode());
        viewModel.setNotificationCounter(result.getNotificationCounter());
        viewModel.setVerified(result.getVerified());
        viewModel.setHasPinCode(result.hasPinCode());
        viewModel.setCardId(result.getCardId());
        viewModel.setCardDate(result.getCardDate());


    }

}
