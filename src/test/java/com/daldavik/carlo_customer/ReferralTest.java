/*
 * Tests the referral flow under Robolectric: typing a referral code, taking the referrer from a
 * stored invitation link for a user or a shop, the guide that follows, the referral report with
 * its invitees, and sharing an invitation. A test stores a link in AppPreferences before launching
 * ReferralActivity, which opens a different nav fragment with and without a link; destination
 * reads which one is shown. Each test signs up a fresh account or signs in as the seeded one after
 * setUp has started the providers. Toasts, dialogs and snackbars are checked through Robolectric's
 * shadows and views, and started activities through nextStarted or the shadow's queue.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.common.AppPreferences;
import app.wallet.Gender;

import com.daldavik.carlo_customer.views.CarloUser.CreditCardActivity;
import com.daldavik.carlo_customer.views.CarloUser.GuidActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.InviteFriendsActivity;
import com.daldavik.carlo_customer.views.CarloUser.InviteesListActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralReportActivity;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J7 who referred you (a typed code, a stored user or merchant link), the guide after that step,
 * J27 the referral report with its invitees, and J26 inviting friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    /**
     * Only starts the providers; each test then picks its own account.
     */
    @Before
    public void setUp() {
        TestApp.startProviders();
    }

    /**
     * The id of the fragment the nav host shows tells the code-entry screen from the
     * known-referrer screen.
     */
    private static int destination(ReferralActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /**
     * Resetting first stops an earlier toast from ending the wait.
     */
    private static void waitForToast() {
        ShadowToast.reset();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aCodeIsCheckedConfirmedAndSet() {
        TestApp.signUp("eve.code@example.org", Gender.Female);
        ReferralActivity activity = launch(new Intent(context(), ReferralActivity.class));
        assertEquals(R.id.referralUnknownFragment, destination(activity));
        EditText code = activity.findViewById(R.id.email_editText);

        // Whitespace alone counts as empty and puts the required-field error on the code field.
        code.setText("  ");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.error_field_required), code.getError().toString());

        code.setText("NOPE9");
        activity.findViewById(R.id.button_submit).performClick();
        // An unknown code is refused and reported in a toast.
        waitForToast();
        assertEquals("This referral code does not exist.", ShadowToast.getTextOfLatestToast());

        code.setText("ANN1");
        activity.findViewById(R.id.button_submit).performClick();
        // A valid code opens a confirmation dialog that names the referrer; the saved toast comes
        // only after its button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirmation_referrer, "Ann Lee"),
                ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.button_submit).performClick();
        // Confirming saves the referrer, starts the guide and finishes the referral screen.
        Intent guide = nextStarted();
        assertEquals("Your referrer has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(GuidActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKnownUserLinkSetsThatReferrer() {
        TestApp.signUp("eve.link@example.org", Gender.Female);
        // The stored link is the invite page address followed by the referrer's id, type, code and
        // names as query parameters.
        AppPreferences.from(context()).setDynamicLink(
                context().getString(R.string.invite_carlo_page) + "id=1&type=user&referral_code=ANN1&fname=Ann&lname=Lee");
        // With from_menu set, saving leads to the home screen; the other tests, without it, go on
        // to the guide.
        ReferralActivity activity = launch(new Intent(context(), ReferralActivity.class).putExtra("from_menu", true));
        assertEquals(R.id.referralKnownFragment, destination(activity));
        TextView name = activity.findViewById(R.id.textView_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals(activity.getString(R.string.referred_you, "Ann", "Lee"), name.getText().toString());
        // Reading the link clears it from the preferences, so a link is used only once.
        assertEquals("", AppPreferences.from(context()).getDynamicLink());

        activity.findViewById(R.id.button_submit).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Your referrer has been saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkWithoutFirstNameOrTypeOpens() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        String page = context().getString(R.string.invite_carlo_page);
        // A link that lacks fname and type still opens; the missing first name shows as empty
        // text.
        AppPreferences.from(context()).setDynamicLink(page + "referral_code=ANN1&lname=Lee");
        ReferralActivity activity = launch(new Intent(context(), ReferralActivity.class));
        assertEquals(activity.getString(R.string.referred_you, "", "Lee"),
                ((TextView) activity.findViewById(R.id.textView_name)).getText().toString());

        // An id without a type is still enough to choose the known-referrer screen.
        AppPreferences.from(context()).setDynamicLink(page + "id=1&referral_code=ANN1");
        assertEquals(R.id.referralKnownFragment, destination(launch(new Intent(context(), ReferralActivity.class))));
    }

    @Test
    public void aMerchantLinkSetsTheShopAndAFailedLoadOffersARetry() {
        TestApp.signUp("eve.shop@example.org", Gender.Female);
        String page = context().getString(R.string.invite_carlo_page);
        // An id the server does not know makes the load fail, and the error appears in a snackbar
        // with a retry action.
        AppPreferences.from(context()).setDynamicLink(page + "id=999&type=user&referral_code=X&fname=X");
        ReferralActivity failed = launch(new Intent(context(), ReferralActivity.class));
        waitUntil(() -> failed.findViewById(R.id.snackbar_text) != null);
        assertEquals("Customer not found.", ((TextView) failed.findViewById(R.id.snackbar_text)).getText().toString());
        ((TextView) failed.findViewById(R.id.snackbar_action)).performClick();
        // Retry shows the progress indicator at once; the retry fails too, leaving the indicator
        // hidden and the snackbar shown again.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.proccess_indicator).getVisibility());
        waitUntil(() -> failed.findViewById(R.id.proccess_indicator).getVisibility() == View.GONE
                && failed.findViewById(R.id.snackbar_text) != null);

        // A merchant link carries only id and type; the shop's name fills the first-name slot and
        // the last name stays empty.
        AppPreferences.from(context()).setDynamicLink(page + "id=1&type=merchant");
        ReferralActivity activity = launch(new Intent(context(), ReferralActivity.class));
        TextView name = activity.findViewById(R.id.textView_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals(activity.getString(R.string.referred_you, "Harbour Cafe", ""), name.getText().toString());
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(GuidActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Your referrer has been saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skippingLeadsThroughTheGuideToTheCard() {
        TestApp.signUp("eve.skip@example.org", Gender.Female);
        ReferralActivity activity = launch(new Intent(context(), ReferralActivity.class));
        // Skipping opens the guide without the saved-referrer step.
        activity.findViewById(R.id.cancel_button).performClick();
        GuidActivity guide = launch(nextStarted());
        // Four taps move the pager from page 0 to page 4, its last page, and the guide stays open.
        for (int page = 1; page < 5; page++) {
            guide.findViewById(R.id.button_submit).performClick();
        }
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(guide.isFinishing());
        // A fifth tap on the last page starts the card screen with navigate_to set to from_signing
        // and finishes the guide.
        guide.findViewById(R.id.button_submit).performClick();
        Intent card = shadowOf(guide).getNextStartedActivity();
        assertEquals(CreditCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("from_signing", card.getStringExtra("navigate_to"));
        assertTrue(guide.isFinishing());
        launch(card);
    }

    @Test
    public void theReportShowsAnEarningAndTheInvitee() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        ReferralReportActivity report = launch(new Intent(context(), ReferralReportActivity.class));
        RecyclerView rows = report.findViewById(R.id.referral_recyclerView);
        // The adapter is set asynchronously, so both its presence and its rows are polled.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The earning row must show its date and the amount formatted through currency_parameter.
        assertNotNull(shownRow(rows, "10-05-2024", report.getString(R.string.currency_parameter, "1.00")));

        report.findViewById(R.id.invite_imageView).performClick();
        assertEquals(InviteFriendsActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        report.findViewById(R.id.invitees_info).performClick();
        // The invitees tap queues an activity, which is then launched so its list can be checked.
        InviteesListActivity invitees = launch(shadowOf(report).getNextStartedActivity());
        RecyclerView list = invitees.findViewById(R.id.invitees_list);
        // With no picture for the invitee, the avatar falls back to a TextDrawable of initials.
        ImageView avatar = shownRow(list, "Bo Ng").findViewById(R.id.profile_imageView);
        assertTrue("initials without a picture", avatar.getDrawable() instanceof TextDrawable);
        assertEquals(View.GONE, invitees.findViewById(R.id.no_invitations_yet).getVisibility());
    }

    /** The row on screen that shows all the texts (each in a view of its own), or null. */
    private static View shownRow(RecyclerView list, String... texts) {
        // Only children laid out on screen are searched, so an off-screen row is never found; with
        // no children the result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean all = true;
            for (String text : texts) {
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches a view whose text contains the given text, ignoring
                // case, not only an exact match.
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // Once any text is missing, the flag stays false; with no texts passed at all, the
                // first child matches.
                all &= !found.isEmpty();
            }
            if (all) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void invitingSharesTheCodesOwnLinkAndCopiesIt() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        InviteFriendsActivity invite = launch(new Intent(context(), InviteFriendsActivity.class));
        assertEquals("ANN1", ((TextView) invite.findViewById(R.id.textView_name)).getText().toString());
        // The short-link service cannot answer here: the library reports the failure.
        waitUntil(() -> invite.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));

        // The share text is the invite message, a newline, then a link whose host and apn
        // parameter are fixed and whose link parameter nests the user's id, code and last name.
        invite.findViewById(R.id.button_submit).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = invite.getString(R.string.invite_link_message, "ANN1") + "\n";
        assertTrue(text.startsWith(prefix));
        // Everything after the prefix must parse as a single URI.
        Uri dynamicLink = Uri.parse(text.substring(prefix.length()));
        assertEquals("invite-links.example", dynamicLink.getHost());
        assertEquals("com.example.rewardsapp", dynamicLink.getQueryParameter("apn"));
        Uri link = Uri.parse(dynamicLink.getQueryParameter("link"));
        assertEquals("1", link.getQueryParameter("id"));
        assertEquals("ANN1", link.getQueryParameter("referral_code"));
        assertEquals("Lee", link.getQueryParameter("lname"));

        // The first of the chooser's initial intents is the copy action; launching it puts the
        // same share text on the clipboard and shows a toast.
        Intent copy = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        launch(copy);
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
