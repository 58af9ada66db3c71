/*
 * Referral screen used when a stored dynamic link already names the referrer. onCreateView parses
 * the link. Without an id parameter, the referrer's code, names and image come straight from the
 * query string. With an id, a user or merchant lookup fills the same views and sets referralCode
 * from the result. Submitting sends referralCode with setMyReferrer and then opens the home or
 * guide activity, while cancelling navigates to ReferralUnknownFragment. The lookup error handlers
 * call back into loadUserReferral and loadMerchantReferral and touch progressBar directly, so
 * those members are package-private.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.api.BaseApi;
import app.api.CustomerApi;
import app.url.ApiUrl;
import app.wallet.Order;
import app.wallet.Shop;
import app.ui.common.AppPreferences;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.CarloApplication;
import com.daldavik.carlo_customer.views.CarloUser.GuidActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A {@link Fragment} for the referral process when the referrer is already known from the stored link.
 */
public class ReferralKnownFragment extends Fragment implements View.OnClickListener {

    /** The referral code taken from the stored link or from the loaded referrer. */
    private String referralCode;
    /**
     * Bound in bindViews; the name and image views show the referrer once the link or a lookup
     * supplies them.
     */
    private TextView nameTextView;
    private ImageView inviteImageView;
    private View formContainer;
    /**
     * Package-private so UserReferralErrorHandler and MerchantReferralErrorHandler can hide it
     * when a lookup fails.
     */
    ProgressBar progressBar;

    /**
     * Swaps the form and the progress bar. The form's visibility changes at once, then its alpha
     * fades to 0 or 1 over the system long animation time, and the end listener sets the
     * visibility again to match the final state. The progress bar switches visibility without
     * animating.
     */
    private void setLoading(boolean loading) {
        int integer = getResources().getInteger(android.R.integer.config_longAnimTime);
        formContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        formContainer.animate().setDuration(integer).alpha(loading ? 0f : 1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels all pending requests.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        RequestQueueManager.getInstance(getContext()).cancelAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit sends whatever referralCode onCreateView or a lookup set. The loading state is
        // cleared only in the error listener, because success leaves the screen.
        if (id == R.id.button_submit) {
            setLoading(true);
            CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                @Override
                public void onError(ErrorKind error, String message) {
                    setLoading(false);
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }));
            customerApi.setMyReferrer(referralCode, new ResultListener<String, String>() {
                @Override
                public void onResult(String errorMessage, String successMessage) {
                    Toast.makeText(getContext(), successMessage, Toast.LENGTH_LONG).show();
                    Intent intent;
                    // The hosting activity's intent picks the destination: with the from_menu
                    // extra the user goes to HomeActivity, otherwise to GuidActivity.
                    if (getActivity().getIntent().hasExtra("from_menu")) {
                        intent = new Intent(getContext(), HomeActivity.class);
                    } else {
                        intent = new Intent(getContext(), GuidActivity.class);
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward
                    // and removes activities above it, and finishing this activity takes the
                    // referral screen off the stack too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else if (id == R.id.cancel_button) {
            // Cancel saves nothing and only follows the navigation action to the code-entry
            // screen.
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_referralKnownFragment_to_referralUnknownFragment);
        }
    }

    private void bindViews(@NonNull View root) {
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        root.findViewById(R.id.button_submit).setOnClickListener(this);
        root.findViewById(R.id.cancel_button).setOnClickListener(this);
        formContainer = root.findViewById(R.id.form_container);
        progressBar = root.findViewById(R.id.proccess_indicator);
        nameTextView = root.findViewById(R.id.textView_name);
        inviteImageView = root.findViewById(R.id.invite_imageView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_referral_known, container, false);

        bindViews(root);

        // The link's query parameters decide the path: a link with referral_code, fname, lname and
        // image_url is shown directly, while one with id and type=user runs loadUserReferral(root,
        // id).
        Uri referralUri = Uri.parse(AppPreferences.from(getContext()).getDynamicLink());
        String shopId = referralUri.getQueryParameter("id");
        if (TextUtils.isEmpty(shopId)) {
            // Uri.getQueryParameter returns null for a missing parameter, so referralCode is null
            // when the link has no referral_code.
            referralCode = referralUri.getQueryParameter("referral_code");
            String firstName = "", lastName = "";
            try {
                // The names arrive URL-encoded, and each stays empty when it is missing.
                if (!TextUtils.isEmpty(referralUri.getQueryParameter("fname"))) {
                    firstName = URLDecoder.decode(referralUri.getQueryParameter("fname"), "utf-8");
                }
                if (!TextUtils.isEmpty(referralUri.getQueryParameter("lname"))) {
                    lastName = URLDecoder.decode(referralUri.getQueryParameter("lname"), "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Both name arguments are always passed, so a link with only fname formats
            // referred_you with that name and an empty second argument.
            nameTextView.setText(getString(R.string.referred_you, firstName, lastName));
            // The placeholder is built from the decoded names joined by a space, so its initials
            // and color follow them.
            String shopName = firstName.concat(" ").concat(lastName);
            TextDrawable avatarPlaceholder = buildAvatarPlaceholder(shopName);
            // Without image_url only the generated avatar is shown; otherwise Picasso loads the
            // decoded URL and uses the same avatar while loading and on failure.
            if (TextUtils.isEmpty(referralUri.getQueryParameter("image_url"))) {
                inviteImageView.setImageDrawable(avatarPlaceholder);
            } else {
                try {
                    RequestCreator picassoRequestCreator = Picasso.get().load(URLDecoder.decode(referralUri.getQueryParameter("image_url"), "utf-8"));
                    picassoRequestCreator.placeholder(avatarPlaceholder);
                    picassoRequestCreator.error(avatarPlaceholder);
                    picassoRequestCreator.into(inviteImageView);
                } catch (Exception | OutOfMemoryError e) {
                    // Fall back to the generated avatar if the image cannot be loaded.
                    inviteImageView.setImageDrawable(avatarPlaceholder);
                }
            }
        } else {
            // A type other than "user" or "merchant", or none, loads nothing, and the form stays as
            // inflated.
            String type = referralUri.getQueryParameter("type"); //merchant or user
            // The id is used as shopId for either lookup, and each lookup shows the progress bar
            // until a result or an error arrives.
            if ("user".equals(type)) {
                loadUserReferral(root, shopId);
            } else if ("merchant".equals(type)) {
                loadMerchantReferral(root, shopId);
            }
        }

        AppPreferences.from(getContext()).setDynamicLink(""); // The stored link is used only once.
        return root;
    }

    /**
     * Loads the referring shop, whose referral code becomes referralCode. On failure,
     * MerchantReferralErrorHandler offers a retry with the same root view and id.
     */
    void loadMerchantReferral(View root, String merchantId) {
        // The form is hidden while the request runs. The result callback restores it with
        // setLoading(false), while the error handler hides only the progress bar.
        setLoading(true);
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(),
                new MerchantReferralErrorHandler(this, root, merchantId)));
        customerApi.getShopById(merchantId, new ResultListener<Shop, String>() {
            @Override
            public void onResult(Shop data, String message) {
                setLoading(false);

                referralCode = data.getReferralCode();
                // A shop has one name, so it fills the first slot of referred_you and the second
                // slot is empty.
                nameTextView.setText(getString(R.string.referred_you, data.getName(), ""));
                TextDrawable avatarPlaceholder = buildAvatarPlaceholder(data.getName());
                // The shop's image URL is loaded as given, whereas the user path prefixes the
                // store image base URL.
                RequestCreator picassoRequestCreator = Picasso.get().load(data.getImageUrl());
                picassoRequestCreator.placeholder(avatarPlaceholder);
                picassoRequestCreator.error(avatarPlaceholder);
                picassoRequestCreator.into(inviteImageView);

            }
        });
    }

    /**
     * Makes a round letter avatar whose side is a quarter of the display height in pixels. For
     * example, a display 1920 pixels tall gives a 480 by 480 drawable. The initials come from
     * AppPreferences.getInitials, and ColorGenerator.MATERIAL picks the color from the name.
     */
    private TextDrawable buildAvatarPlaceholder(String name) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int quarterScreenHeight = metrics.heightPixels / 4;

        // Starts from the application's shared TextDrawable builder and overrides only width and
        // height.
        TextDrawable.IConfigBuilder avatarBuilder = CarloApplication.getAppHelper().beginConfig();
        avatarBuilder.width(quarterScreenHeight);
        avatarBuilder.height(quarterScreenHeight);
        return avatarBuilder.endConfig().buildRound(AppPreferences.getInitials(name), ColorGenerator.MATERIAL.getColor(name));
    }

    /**
     * Loads the referring user, whose getReferralCode() becomes the referral code. On
     * failure, UserReferralErrorHandler offers a retry with the same root view and id.
     */
    void loadUserReferral(View root, String userId) {
        setLoading(true);
        CustomerApi customerApi = CustomerApi.create(new BaseApi(getContext(),
                new UserReferralErrorHandler(this, root, userId)));
        // The user record arrives typed as Order; its names, referral code and profile picture
        // fill the same views as the link path.
        customerApi.getCustomerById(userId, new ResultListener<Order, String>() {
            @Override
            public void onResult(Order data, String message) {
                setLoading(false);

                referralCode = data.getReferralCode();
                nameTextView.setText(getString(R.string.referred_you, data.getFirstName(), data.getLastName()));
                TextDrawable avatarPlaceholder = buildAvatarPlaceholder(data.getFirstName().concat(" ").concat(data.getLastName()));
                // The profile picture is a path appended to the store image base URL from ApiUrl.
                RequestCreator picassoRequestCreator = Picasso.get().load(
                        new ApiUrl(getContext()).getStoreImageUrl().concat(data.getProfilePicture()));
                picassoRequestCreator.placeholder(avatarPlaceholder);
                picassoRequestCreator.error(avatarPlaceholder);
                picassoRequestCreator.into(inviteImageView);
            }
        });
    }

}
