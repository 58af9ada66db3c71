/*
 * Builds the account menu screen from the stored user and wires its entries to navigation, top-up,
 * referral and logout. onCreateView fills the name, referral code, city label, avatar and an
 * optional referred link, then attaches click listeners. Top-up starts with request code 1, and
 * onActivityResult navigates up only when that request returns RESULT_OK. Logout runs in order:
 * confirm dialog, then performLogout's server call tagged "MoreFragment", then a Google, Facebook
 * or direct sign-out, then the splash screen; onDetach cancels requests carrying the same tag. The
 * progressBar field links onCreateView, which assigns it, to performLogout, which shows it.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.Navigation;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.wallet.Order;
import app.url.ApiUrl;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.ui.common.SocialLoginHelper;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.CarloApplication;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.TopUpActivity;

public class MoreFragment extends Fragment {

    /**
     * Assigned in onCreateView and made visible by performLogout, so logout needs the view to
     * exist; only the error listener hides it again.
     */
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenTracker.forActivity(getActivity(), getString(R.string.bottom_menu));
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        final ImageView imageView = view.findViewById(R.id.profile_imageView);
        final TextView referredText = view.findViewById(R.id.tv_referred);
        progressBar = view.findViewById(R.id.proccess_indicator);
        AppPreferences preferences = AppPreferences.from(getContext());

        // The getters below are called with no null check, so this screen expects a user already
        // stored in preferences.
        final Order user = preferences.getUser();

        // The displayed name is getFirstName, a space, then getLastName. The same string seeds
        // the initials and their colour below.
        String fullName = user.getFirstName().concat(" ".concat(user.getLastName()));
        ((TextView) view.findViewById(R.id.textView_name)).setText(fullName);
        ((TextView) view.findViewById(R.id.tv_referral_code)).setText(getString(R.string.referral_code).concat(" ").concat(user.getReferralCode()));

        // Only the stored city code "es" selects the Barcelona label; any other value, including
        // an empty string, shows Monaco.
        if (preferences.getCity().equals("es"))
            ((TextView) view.findViewById(R.id.tv_city)).setText(getString(R.string.city_barcelona));
        else
            ((TextView) view.findViewById(R.id.tv_city)).setText(getString(R.string.city_monaco));

        // The initials drawable takes the ImageView's declared layout width and height, so it
        // fills the same area as a loaded photo.
        TextDrawable.IConfigBuilder builder = CarloApplication.getAppHelper().beginConfig();
        builder.width(imageView.getLayoutParams().width);
        builder.height(imageView.getLayoutParams().height);

        // ColorGenerator picks the colour from the key's hash, so the same full name always gets
        // the same background colour.
        TextDrawable drawable = builder.endConfig().buildRound(AppPreferences.getInitials(fullName),
                ColorGenerator.MATERIAL.getColor(fullName));

        RequestCreator instance;
        // The photo URL is the store image prefix followed by the user's picture path; the
        // initials drawable shows while loading and if loading fails. The catch handles failures
        // thrown while the request is set up, including OutOfMemoryError, by setting the drawable
        // directly.
        try {
            Picasso.get().setIndicatorsEnabled(true);
            instance = Picasso.get().load(new ApiUrl(getContext()).getStoreImageUrl()
                    .concat(user.getProfilePicture()));
            instance.placeholder(drawable);
            instance.error(drawable);
            instance.into(imageView);
        } catch (Exception | OutOfMemoryError e) {
            imageView.setImageDrawable(drawable);
        }
        // The referred link and its divider line show only when getInvitationId() is zero. Any
        // other value hides both.
        if (user.getInvitationId() == 0) {
            referredText.setVisibility(View.VISIBLE);
            view.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        } else {
            referredText.setVisibility(View.GONE);
            view.findViewById(R.id.line1).setVisibility(View.GONE);
        }

        // Each listener finds the NavController from the clicked view when tapped, so these
        // actions must exist in the graph holding this fragment.
        view.findViewById(R.id.tv_profile).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_MyProfileActivity));
        view.findViewById(R.id.tv_transaction).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_myPurchasesActivity));
        view.findViewById(R.id.tv_referral).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_referralReportActivity));
        view.findViewById(R.id.tv_settings).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_settingsActivity));
        view.findViewById(R.id.tv_info).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_aboutActivity));
        // The "from_menu" flag travels as navigation arguments here, and as an Intent extra under
        // the same key for the referral screen below.
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_menu", true);
        view.findViewById(R.id.btn_city).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_bottom_more_to_cityActivity, bundle));

        view.findViewById(R.id.tv_top_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topIntent = new Intent(getContext(), TopUpActivity.class);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(topIntent, 1);
            }
        });

        view.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  show a dialog
                showConfirmDialog(getString(R.string.logout_name), getString(R.string.logout_confirmation));
            }
        });

        referredText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent refIntent = new Intent(getContext(), ReferralActivity.class);
                refIntent.putExtra("from_menu", true);
                startActivity(refIntent);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same tag as api.logout, so a logout response still pending is dropped once the
        // fragment leaves its activity.
        RequestQueueManager.getInstance(getContext()).cancelByTag("MoreFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled top-up or any other request code leaves this screen in place; super runs in
        // every case.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                NavHostFragment.findNavController(MoreFragment.this).navigateUp();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showConfirmDialog(String title, String message) {
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            // Without a transparent window the dialog's default frame would show behind the
            // dialog_confirm layout.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.textView)).setText(title);
        ((TextView) dialog.findViewById(R.id.text)).setText(message);
        ((TextView) dialog.findViewById(R.id.textView)).setGravity(Gravity.CENTER);
        ((TextView) dialog.findViewById(R.id.text)).setGravity(Gravity.CENTER);
        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses before logging out, so the dialog is already gone when the
                // splash screen starts; cancel only dismisses.
                dialog.dismiss();
                performLogout();
            }
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void performLogout() {
        progressBar.setVisibility(View.VISIBLE);
        // Every error hides the progress bar and shows the message as HTML. An AuthenticationError
        // also clears the stored user and restarts at the splash screen, as goToSplashScreen does.
        final CustomerApi api = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String errorMessage) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), Html.fromHtml(errorMessage), Toast.LENGTH_LONG).show();
                if (errorKind == ErrorKind.AuthenticationError) {
                    AppPreferences.from(getContext()).clearUser();
                    Intent intent = new Intent(getContext(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }));
        // On success the checks run in order: Google, then Facebook, then neither. Each branch
        // returns, so only one sign-out path runs per logout.
        api.logout("MoreFragment", new ResultListener<String, String>() {
            @Override
            public void onResult(String s, String obj) {
                // GOOGLE SIGN-IN
                if (GoogleSignIn.getLastSignedInAccount(getContext()) != null) {
                    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                    builder.requestEmail();
                    builder.requestProfile();
                    GoogleSignInOptions googleSignInOptions = builder.build();

                    // onComplete fires whether sign-out succeeded or failed, so the user reaches
                    // the splash screen either way. Binding to the activity drops the callback
                    // once it stops.
                    GoogleSignIn.getClient(getContext(), googleSignInOptions).signOut()
                            .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            goToSplashScreen();
                        }
                    });
                    return;
                }
                // FACEBOOK LOGIN
                if (Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null) {
                    // This branch passes the stored city to SocialLoginHelper and returns without
                    // calling goToSplashScreen.
                    SocialLoginHelper.logoutFacebook(getContext(), AppPreferences.from(getContext()).getCity());
                    return;
                }

                goToSplashScreen();
            }
        });
    }

    private void goToSplashScreen() {
        // The user is cleared before the launch. CLEAR_TASK with NEW_TASK makes the splash screen
        // the root of a fresh task, so Back cannot return to this menu.
        AppPreferences.from(getContext()).clearUser();
        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
