/*
 * Sends a Google Analytics screen-view hit the moment an instance is built, using the Tracker held
 * by the application object. The screen name is prefixed with "Customer-Screen~". forActivity
 * replaces the caller's name with a fixed label when the activity is one of the listed types, and
 * otherwise keeps the name it was given. The tracker sits in a static field that each construction
 * overwrites.
 */
package app.ui.common;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;
import com.daldavik.carlo_customer.masters.CarloApplication;
import com.daldavik.carlo_customer.views.CarloUser.AboutActivity;
import com.daldavik.carlo_customer.views.CarloUser.EditProfileActivity;
import com.daldavik.carlo_customer.views.CarloUser.InviteFriendsActivity;
import com.daldavik.carlo_customer.views.CarloUser.InviteesListActivity;
import com.daldavik.carlo_customer.views.CarloUser.MapActivity;
import com.daldavik.carlo_customer.views.CarloUser.MapMerchantsActivity;
import com.daldavik.carlo_customer.views.CarloUser.MyProfileActivity;
import com.daldavik.carlo_customer.views.CarloUser.MyPurchasesActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralReportActivity;
import com.daldavik.carlo_customer.views.CarloUser.ResetPasswordActivity;
import com.daldavik.carlo_customer.views.CarloUser.ScanActivity;
import com.daldavik.carlo_customer.views.CarloUser.SearchActivity;
import com.daldavik.carlo_customer.views.CarloUser.ShopDetailsActivity;
import com.daldavik.carlo_customer.views.CarloUser.SignInActivity;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;
import com.daldavik.carlo_customer.views.Other.NotificationActivity;
import com.daldavik.carlo_customer.views.Other.SettingsActivity;

public class ScreenTracker {

    /**
     * Shared by every instance; the screen name set on it also stays in place for later hits sent
     * through the same Tracker.
     */
    private static Tracker tracker;

    public ScreenTracker(Activity activity, String screenName) {
        // The application object must be a CarloApplication, otherwise this cast throws
        // ClassCastException.
        tracker = ((CarloApplication) activity.getApplication()).getTracker();
        // Example: the label "Map" is sent as "Customer-Screen~Map".
        tracker.setScreenName("Customer-Screen~" + screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public static ScreenTracker forActivity(Activity activity, String screenName) {
        // Checks run in this order and the first match wins. A subclass of a listed activity
        // matches too and takes the label of the first listed type it extends.
        if (activity instanceof AboutActivity) {
            screenName = "Contact us";
        } else if (activity instanceof ReferralActivity) {
            screenName = "Who referred you?";
        } else if (activity instanceof InviteesListActivity) {
            screenName = "Invitees List";
        } else if (activity instanceof InviteFriendsActivity) {
            screenName = "Invite Friends";
        } else if (activity instanceof MapActivity) {
            screenName = "Map";
        } else if (activity instanceof MapMerchantsActivity) {
            screenName = "Merchants on map";
        } else if (activity instanceof MyProfileActivity) {
            screenName = "My Profile";
        } else if (activity instanceof EditProfileActivity) {
            screenName = "Edit Profile";
        } else if (activity instanceof ReferralReportActivity) {
            screenName = "Referral Report";
        } else if (activity instanceof ResetPasswordActivity) {
            screenName = "Reset Password";
        } else if (activity instanceof ScanActivity) {
            screenName = "Scan QRCode";
        } else if (activity instanceof SearchActivity) {
            screenName = "Search Merchant";
        } else if (activity instanceof ShopDetailsActivity) {
            screenName = "Merchant Details";
        } else if (activity instanceof SignInActivity) {
            screenName = "Sign in";
        } else if (activity instanceof TransactionDetailsActivity) {
            screenName = "Transaction Details";
        } else if (activity instanceof MyPurchasesActivity) {
            screenName = "Transactions List";
        } else if (activity instanceof SettingsActivity) {
            screenName = "Settings";
        } else if (activity instanceof NotificationActivity) {
            screenName = "Notification";
        }
        // When no type matched, the caller's screenName is passed through unchanged.
        return new ScreenTracker(activity, screenName);
    }
}
