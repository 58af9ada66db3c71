/*
 * Runs the first sign-up screen, which offers a city choice, Google and Facebook login, and
 * navigation to the manual form or to sign-in. A successful social login goes from onLoginSuccess
 * to CustomerApi.checkSocialAccount and then to RegistrationCallback. That callback calls
 * registerUser either directly or through the consent dialog, and registerUser saves the returned
 * user and opens the home or referral screen. Activity results are routed by request code to the
 * city label, the Google sign-in handling or the Facebook callback manager, and setLoading
 * switches between the form and the progress bar throughout.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.Order;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.ui.common.SocialLoginHelper;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.CityActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;

public class SignUpFragment1 extends Fragment implements View.OnClickListener, SocialLoginHelper.LoginCallback {

    private SocialLoginHelper socialLoginHelper;
    private View formContainer;
    private TextView cityTextView;
    private ProgressBar progressBar;

    /**
     * Used by the login flow and by the registration callbacks. The form turns INVISIBLE, so it
     * keeps its layout space while the progress bar shows.
     */
    void setLoading(boolean isLoading) {
        formContainer.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Status 0 means Play services are available. Otherwise a resolvable problem shows the
     * library's error dialog with request code 9000, and any other problem finishes the host
     * activity; both cases return false.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(getContext());
        if (status != 0) {
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(getActivity(), status, 9000).show();
            } else {
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    private void updateCityLabel() {
        // Only the stored code "es" shows Barcelona; any other value shows Monaco.
        String city = AppPreferences.from(getContext()).getCity();
        if (city.equals("es"))
            cityTextView.setText(getString(R.string.city_barcelona));
        else
            cityTextView.setText(getString(R.string.city_monaco));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every pending request in the shared queue, not only the ones started here.
        RequestQueueManager.getInstance(getContext()).cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label each time the fragment resumes, so a city stored elsewhere is picked
        // up.
        updateCityLabel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_city:
                Intent intent = new Intent(getContext(), CityActivity.class);
                intent.putExtra("from_signing", true);
                // Request code 200 is matched in onActivityResult, which refreshes the label only
                // on RESULT_OK.
                startActivityForResult(intent, 200);
                break;
            case R.id.google_login_btn:
                Intent signInIntent = socialLoginHelper.getSignInIntent();
                // Request code 3443 sends the returned intent to the Google sign-in handling in
                // onActivityResult.
                startActivityForResult(signInIntent, 3443);
                break;
            case R.id.fb_login_btn:
                socialLoginHelper.clickLoginButton();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_signup_1, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.proccess_indicator);
        formContainer = fragmentView.findViewById(R.id.form_container);
        cityTextView = (TextView) fragmentView.findViewById(R.id.tv_city);

        ScreenTracker.forActivity(getActivity(), getString(R.string.sign_up_name));

        checkPlayServices();

        fragmentView.findViewById(R.id.button_submit).setOnClickListener(
                Navigation.createNavigateOnClickListener(R.id.action_signUpFragment1_to_signUpFragment2));
        fragmentView.findViewById(R.id.signIn_textView)
                .setOnClickListener(
                        Navigation.createNavigateOnClickListener(
                                R.id.signInActivity));

        fragmentView.findViewById(R.id.google_login_btn).setOnClickListener(this);
        fragmentView.findViewById(R.id.fb_login_btn).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_city).setOnClickListener(this);

        LoginButton loginButton = (LoginButton) fragmentView.findViewById(R.id.login_button);
        // Makes the Facebook button start its login from this fragment, so the result reaches
        // onActivityResult here and is passed on to the callback manager.
        loginButton.setFragment(SignUpFragment1.this);

        // The helper needs the LoginButton set up above, and this fragment is passed as its
        // LoginCallback.
        socialLoginHelper = new SocialLoginHelper(getContext(), this, loginButton);
        socialLoginHelper.startFacebookLogin();

        updateCityLabel();

        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A city result that is not RESULT_OK falls through to the Facebook callback manager, as
        // does any request code other than 3443.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            updateCityLabel();
        } else if (requestCode == 3443) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            socialLoginHelper.handleGoogleSignIn(task);
        } else
            socialLoginHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(String email, String firstName, String lastName, String userId,
                               String profileImage, String provider) {

        // Loading stays on through the account check; only an error or the consent-dialog path
        // turns it off.
        setLoading(true);
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {
                setLoading(false);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }));

        // The callback carries every profile field, so registration can go on later without this
        // method's locals.
        customerApi.checkSocialAccount(email, provider, userId,
                new RegistrationCallback(this, profileImage, email, userId, provider, firstName, lastName));
    }

    void registerUser(String receiveEmails, String shareEmail, String profileImage, String email,
                      String userId, String provider, String firstName, String lastName) {
        // The stored FCM token is sent with the social login request.
        String fcmToken = AppPreferences.from(getContext()).getFcmToken();
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {
                setLoading(false);
                // On failure the Facebook login session is also logged out, whichever provider was
                // used, before the message is shown.
                LoginManager.getInstance().logOut();
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }));

        customerApi.socialLogin(receiveEmails, shareEmail, profileImage, email, userId,
                provider, firstName, lastName, fcmToken,
                new ResultListener<Order, String>() {
                    @Override
                    public void onResult(Order order, String message) {
                        // The returned order is saved as the current user before any screen
                        // change.
                        AppPreferences.from(getContext()).saveUser(order);
                        Intent intent = new Intent(getContext(), HomeActivity.class);
                        // Consent values other than "-1" mean the dialog path was taken; together
                        // with an invitation id of 0 they open ReferralActivity. For example,
                        // "1"/"0" with id 0 gives ReferralActivity, while "-1"/"-1" gives
                        // HomeActivity whatever the id.
                        if (!receiveEmails.equals("-1") && order.getInvitationId() == 0)
                            intent = new Intent(getContext(), ReferralActivity.class);
                        // These flags clear the existing task, so Back cannot return to the
                        // sign-up screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }
}
