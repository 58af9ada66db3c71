/*
 * Shows the user's referral offer and code, and shares a referral dynamic link built from the
 * stored user. onCreateView fills the texts and starts createReferralLink, whose async callback
 * later sets the referralLink field. The share button reads that field: while it is null a tap
 * only retries link creation, and otherwise it opens a chooser with plain and HTML invite text and
 * a copy-to-clipboard entry. Users tap share after creation starts, so the field is the only state
 * the callback and the click listener share.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.wallet.Order;
import app.url.ApiUrl;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;

import com.facebook.appevents.AppEventsLogger;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.CopyToClipboardActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReferFragment extends Fragment {

    /**
     * Stays null until link creation completes, so a share tap before then retries. A failed short
     * link leaves the long one here.
     */
    private Uri referralLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenTracker.forActivity(getActivity(), getString(R.string.refer_friends));
        View view = inflater.inflate(R.layout.fragment_refer, container, false);

        final Order user = AppPreferences.from(getContext()).getUser();

        // From API 24 the two-argument fromHtml with legacy mode is used, and older devices use
        // the single-argument form; both render the message formatted with the referral
        // percentage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.invite_message)).setText(Html.fromHtml(
                    getString(R.string.refer_message, user.getReferralPercentage()),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.invite_message)).setText(Html.fromHtml(
                    getString(R.string.refer_message, user.getReferralPercentage())));
        }

        ((TextView) view.findViewById(R.id.textView_name)).setText(user.getReferralCode());

        createReferralLink(user);

        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the link is missing shares nothing; the user must tap again after
                // the new request completes.
                if (referralLink == null) {
                    createReferralLink(user);
                } else {
                    String invitationLink = referralLink.toString();
                    // The plain text is the invite message formatted with the referral code, a
                    // newline, then the link; the HTML variant passes code and link to its own
                    // template.
                    String msg = getString(R.string.invite_link_message, user.getReferralCode()).concat("\n")
                            .concat(invitationLink);

                    String msgHtml = getString(R.string.invite_url_message, user.getReferralCode(), invitationLink);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.welcome_to_carlo));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, msgHtml);
                    sendIntent.setType("text/plain");

                    // Stops if the fragment is detached, since the clipboard Intent and the event
                    // logger below need a context.
                    if (getContext() == null) return;

                    Intent clipboardIntent = new Intent(getContext(), CopyToClipboardActivity.class);
                    // The copy screen receives the whole plain message, not just the link, as its
                    // data Uri.
                    clipboardIntent.setData(Uri.parse(msg));

                    Intent shareIntent = Intent.createChooser(sendIntent, null);
                    // EXTRA_INITIAL_INTENTS adds the copy-to-clipboard option to the chooser's
                    // list alongside the apps that accept text/plain.
                    shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{clipboardIntent});


                    startActivity(shareIntent);

                    // The event is logged when the chooser opens, whether or not a target is then
                    // picked.
                    AppEventsLogger.newLogger(getContext()).logEvent("Referred a friend");
                }
            }
        });
        return view;
    }

    private void createReferralLink(final Order order) {

        // Stays null if encoding throws, though Java always supports UTF-8, so in practice the
        // catch does not run.
        String invitationLink = null;
        try {
            // Only the names are URL-encoded; id and referral code go in raw. Example: id 42, code
            // ABC, names "Ana María" and "Ruiz" give the invite_carlo_page string followed by
            // "id=42&type=user&referral_code=ABC&fname=Ana+Mar%C3%ADa&lname=Ruiz".
            invitationLink = getString(R.string.invite_carlo_page).concat("id").concat("=")
                    .concat(String.valueOf(order.getId())).concat("&").concat("type").concat("=").concat("user")
                    .concat("&").concat("referral_code").concat("=").concat(order.getReferralCode())
                    .concat("&").concat("fname")
                    .concat("=").concat(URLEncoder.encode(order.getFirstName(), "utf-8"))
                    .concat("&").concat("lname")
                    .concat("=").concat(URLEncoder.encode(order.getLastName(), "utf-8"));

            // The image_url parameter is added only for a non-empty picture path. The store image
            // prefix itself is not encoded.
            if (!TextUtils.isEmpty(order.getProfilePicture()))
                invitationLink = invitationLink.concat("&").concat("image_url").concat("=")
                        .concat(new ApiUrl(getContext()).getStoreImageUrl()
                                .concat(URLEncoder.encode(order.getProfilePicture(), "utf-8")));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The builder collects the long link, domain prefix and platform parameters; both
        // buildShortDynamicLink and the fallback buildDynamicLink read this same state.
        com.google.firebase.dynamiclinks.DynamicLink.Builder builder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(invitationLink));
        builder.setDomainUriPrefix("https://invite-links.example");

        // Build the dynamic link
        com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.example.rewardsapp");
        androidParams.setMinimumVersion(3);
        builder.setAndroidParameters(androidParams.build());

        com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("com.example.rewardsapp.ios");
        iosParams.setAppStoreId("YOUR_APP_STORE_ID");
        iosParams.setMinimumVersion("1.0.1");
        builder.setIosParameters(iosParams.build());

        // The short link comes from a network request, so referralLink stays null until this
        // callback runs. Binding the listener to the activity drops the callback once that
        // activity stops.
        builder.buildShortDynamicLink().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                // On failure the share falls back to the long link, which the library builds
                // locally from the same parameters; the toast is skipped when getContext() is null.
                if (task.isSuccessful()) {
                    // getResult is read only after isSuccessful, because on failure it would throw
                    // instead of returning a link.
                    referralLink = task.getResult().getShortLink();
                } else {
                    referralLink = builder.buildDynamicLink().getUri();
                    if (getContext() != null)
                        Toast.makeText(getContext(), ReferFragment.this.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
