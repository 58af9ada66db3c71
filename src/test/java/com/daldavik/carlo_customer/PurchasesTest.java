/*
 * Drives the purchases screens under Robolectric as a signed-in seeded customer: the month strip
 * and its two tabs, the drill-down from a category, paging of the transaction list, cancelling or
 * confirming a pending payment, and reporting an issue. Each test launches an activity through
 * TestApp and then polls with waitUntil until the asynchronous loads have filled the views it
 * checks. The private helpers call the API classes directly. Their callbacks fill an
 * AtomicReference that the test polls, so server state can be set up or checked apart from the UI.
 * Every helper builds its client with api(), which turns any reported error into an
 * AssertionError.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.api.TransactionApi;
import app.ui.adapters.PurchaseDatePagerAdapter;
import app.wallet.CategoryStat;
import app.wallet.Gender;
import app.wallet.MonthListViewModel;
import app.wallet.MonthSummary;
import app.wallet.Order;
import app.wallet.Status;
import app.wallet.Transaction;


import com.daldavik.carlo_customer.views.CarloUser.MyPurchasesActivity;
import com.daldavik.carlo_customer.views.CarloUser.PurchasesByActivity;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;
import com.daldavik.carlo_customer.views.Fragments.PurchasesListFragment;
import com.daldavik.carlo_customer.views.Fragments.PurchaseGroupsFragment;
import com.daldavik.carlo_customer.views.Fragments.ReportIssueDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J23-J25 against the stand-in backend: Ann's seed purchases (April 2024: Port Boutique 40.00;
 * May 2024: Harbour Cafe 12.50 and Port Boutique 30.00) and a pending payment made at QR-MC-1003.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Runs before every test, so each one starts signed in as the seeded customer; a test that
     * needs an empty history signs up a fresh account on top of this.
     */
    @Before
    public void signIn() {
        TestApp.startProviders();
        TestApp.signIn("mc", "ann@example.org", "Secret123");
    }

    /** J23: the months come oldest first, the strip opens highlighted on the second-to-last, and the all tab lists the month chosen. */
    @Test
    public void monthStripAndAllTabListTheChosenMonth() {
        MyPurchasesActivity activity = launch(new Intent(TestApp.context(), MyPurchasesActivity.class));
        ViewPager dates = months(activity);
        // With months ordered oldest first, the strip is expected to open one page before the
        // last, for example on index 2 when the adapter holds four months.
        int opened = dates.getAdapter().getCount() - 2;
        assertEquals(opened, dates.getCurrentItem());
        // The selected month lives in the activity-scoped MonthListViewModel, the state the strip
        // and both tabs share.
        MonthSummary month = selectedMonth(activity);
        TextView title = ((PurchaseDatePagerAdapter) dates.getAdapter()).getItemView(opened).findViewById(R.id.textView_name);
        assertEquals(month.getTitle(), title.getText().toString());
        // The highlighted page is the one whose title is tinted colorPrimary; the others use a
        // different colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), title.getCurrentTextColor());

        // Index 0 is the oldest month, so selecting it must switch the shared month to the first
        // seeded one.
        dates.setCurrentItem(0);
        assertEquals("April 2024", selectedMonth(activity).getTitle());
        RecyclerView all = list(activity, PurchasesListFragment.class);
        // The all tab reloads after the month changes, so the row count is polled rather than read
        // at once.
        waitUntil(() -> all.getAdapter().getItemCount() == 1);
        assertEquals("Port Boutique", row(all, 0, R.id.textView_name));
        assertEquals("40.00 €", row(all, 0, R.id.textView));
        // The cashback column shows the amount earned on the purchase, with a leading plus sign.
        assertEquals("+2.00 €", row(all, 0, R.id.tv_cashback));

        // Keeps a row view of the old month so it can be tapped after the month has changed.
        View april = all.findViewHolderForAdapterPosition(0).itemView;
        dates.setCurrentItem(1);
        april.performClick(); // tapped while the list is refreshed: nothing opens
        // An empty started-activity queue shows that the tap on the stale row was dropped during
        // the reload.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The next month holds two purchases; checking row 1 shows that the new rows have replaced
        // the old ones.
        waitUntil(() -> all.getAdapter().getItemCount() == 2);
        assertEquals("May 2024", selectedMonth(activity).getTitle());
        assertEquals("Harbour Cafe", row(all, 1, R.id.textView_name));
    }

    /** J23: the category tab groups the month; a zero group opens nothing, another opens its own list. */
    @Test
    public void categoryGroupOpensItsTransactionsOfTheMonth() {
        MyPurchasesActivity activity = launch(new Intent(TestApp.context(), MyPurchasesActivity.class));
        // Picks the month before switching tabs, so the groups load for that month.
        months(activity).setCurrentItem(1);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the main pager holds the category tab, and its fragment is found only once it
        // is resumed.
        RecyclerView groups = list(activity, PurchaseGroupsFragment.class);
        // Three groups are expected: two with purchases and one with none, which still gets a row.
        waitUntil(() -> groups.getAdapter().getItemCount() == 3);
        assertEquals("Restaurants", row(groups, 0, R.id.textView_name));
        assertEquals("12.50 €", row(groups, 0, R.id.textView));
        assertEquals("1 transaction", row(groups, 0, R.id.tv_count));
        // The percent is the group's share of the month's total: 30.00 of 12.50 + 30.00 = 42.50
        // gives 0.70588, shown rounded to 70.59%.
        assertEquals("70.59%", row(groups, 1, R.id.tv_percent));
        assertEquals("No transactions", row(groups, 2, R.id.tv_count));

        // If the zero group started an activity, the nextStarted call below would return that
        // intent and the Fashion checks would fail.
        groups.findViewHolderForAdapterPosition(2).itemView.performClick();
        View fashion = groups.findViewHolderForAdapterPosition(1).itemView;
        months(activity).setCurrentItem(0);
        // Same stale-tap case as in the all tab: the row belongs to the month that was just left.
        fashion.performClick(); // tapped while the list is refreshed
        assertNull(shadowOf(activity).getNextStartedActivity());
        months(activity).setCurrentItem(1);
        // Waits until the reloaded list has a view holder bound at row 1 before tapping it.
        waitUntil(() -> groups.getAdapter().getItemCount() == 3 && groups.findViewHolderForAdapterPosition(1) != null);
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent by = nextStarted();
        // The started intent carries the tapped group itself as a serializable extra, plus a
        // string filter.
        assertEquals("Fashion", ((CategoryStat) by.getSerializableExtra("purchase_group")).getName());
        assertEquals("2", by.getStringExtra("filter"));

        // Launching that intent shows a list titled with the group name that holds only that
        // group's purchase for the month.
        PurchasesByActivity byActivity = launch(by);
        assertEquals("Fashion", ((Toolbar) byActivity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = list(byActivity, PurchasesListFragment.class);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Port Boutique", row(list, 0, R.id.textView_name));
        assertEquals("30.00 €", row(list, 0, R.id.textView));

        // A pull while April's groups are loading shows them once.
        months(activity).setCurrentItem(0);
        // The group list sits directly inside its SwipeRefreshLayout, so its parent is the pull
        // container.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) groups.getParent();
        pull.setRefreshing(true);
        // Calls the fragment's refresh listener as a user pull would, while the load started by
        // the month switch is still running.
        FragmentManager.<PurchaseGroupsFragment>findFragment(groups).onRefresh();
        // Waits a fixed 1.5 seconds so a duplicate result would have time to arrive; the count
        // must still be 3, not 6.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(3, groups.getAdapter().getItemCount());
    }

    /** J23: a later page that fails is asked for again on the next scroll. */
    @Test
    public void aFailedLaterPageLoadsOnTheNextScroll() throws Exception {
        // A fresh account makes the 22 payments below the only purchases in the newest month.
        TestApp.signUp("pages" + System.nanoTime() + "@example.org", Gender.Female);
        for (int i = 0; i < 22; i++) payPending();
        MyPurchasesActivity activity = launch(new Intent(TestApp.context(), MyPurchasesActivity.class));
        ViewPager dates = months(activity);
        dates.setCurrentItem(dates.getAdapter().getCount() - 1);
        RecyclerView all = list(activity, PurchasesListFragment.class);
        // The first load stops at 21 rows; the 22nd comes only with a later page.
        waitUntil(() -> all.getAdapter().getItemCount() == 21);
        // With the server out of reach, scrolling to the last row asks for the next page, and that
        // request fails with a toast.
        TestApp.withBackendOutOfReach(() -> {
            // Resetting first keeps an older toast from satisfying the wait.
            ShadowToast.reset();
            all.scrollToPosition(20);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        // Scrolling back up and then down again triggers the page request once more; reaching 22
        // rows shows the failed page was not given up.
        all.scrollToPosition(0);
        waitUntil(() -> all.findViewHolderForAdapterPosition(0) != null);
        all.scrollToPosition(20);
        waitUntil(() -> all.getAdapter().getItemCount() == 22);
    }

    /** J24: a pending payment opened from the list is cancelled (the server marks it and restores the balance); another is confirmed. */
    @Test
    public void pendingTransactionIsCancelledOrConfirmed() {
        BigDecimal before = balance();
        Transaction paid = payPending();
        // compareTo ignores scale, so a balance of 5.8 matches 5.80; the pending payment alone
        // must add exactly 0.80.
        assertEquals(0, before.add(new BigDecimal("0.80")).compareTo(balance()));

        MyPurchasesActivity activity = launch(new Intent(TestApp.context(), MyPurchasesActivity.class));
        ViewPager dates = months(activity);
        // New payments land in the newest month, which is the strip's last page.
        dates.setCurrentItem(dates.getAdapter().getCount() - 1);
        RecyclerView all = list(activity, PurchasesListFragment.class);
        waitUntil(() -> all.getAdapter().getItemCount() > 0 && all.findViewHolderForAdapterPosition(0) != null);
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted();
        // The newest payment is expected in row 0, and its id is passed on in the transaction
        // extra.
        assertEquals(paid.getId(), ((Transaction) intent.getSerializableExtra("transaction")).getId());

        TransactionDetailsActivity details = launch(intent);
        // The container with the answer buttons shows for a pending transaction; the last test
        // finds it hidden for a settled one.
        assertEquals(View.VISIBLE, details.findViewById(R.id.container).getVisibility());
        // button_submit is the cancel action on this screen; confirm_button is the other answer.
        details.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> details.findViewById(R.id.container).getVisibility() == View.GONE);
        assertEquals("Canceled", ((TextView) details.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The stored copy is fetched again from the server, so this checks the server's status
        // rather than the screen's.
        assertEquals(Status.Canceled, stored(paid.getId()).getStatus());
        // Cancelling gives back the 0.80 that the pending payment added.
        assertEquals(0, before.compareTo(balance()));

        Transaction confirmed = payPending();
        // This one is opened straight from an intent that holds the transaction, without going
        // through the list.
        TransactionDetailsActivity other = launch(new Intent(TestApp.context(), TransactionDetailsActivity.class)
                .putExtra("transaction", confirmed));
        other.findViewById(R.id.confirm_button).performClick();
        waitUntil(() -> other.findViewById(R.id.container).getVisibility() == View.GONE);
        assertEquals("Completed", ((TextView) other.findViewById(R.id.tv_status)).getText().toString());
        // A confirmed payment reads Completed on screen, while its stored status is Active.
        assertEquals(Status.Active, stored(confirmed.getId()).getStatus());
    }

    /** J25: from the details menu, an empty report is refused, then a written one is sent. */
    @Test
    public void issueIsReportedFromTransactionDetails() {
        AtomicReference<ArrayList<Transaction>> april = new AtomicReference<>();
        // Fetches page 1 of a month's transactions directly, with month and year as strings and
        // null for the last two filters, to get a settled transaction to open.
        TransactionApi.create(api()).getTransactions("04", "2024", 1, null, null, (list, message) -> april.set(list));
        waitUntil(() -> april.get() != null);
        Intent intent = new Intent(TestApp.context(), TransactionDetailsActivity.class)
                .putExtra("transaction", april.get().get(0));
        TransactionDetailsActivity details = launch(intent);
        assertEquals(View.GONE, details.findViewById(R.id.container).getVisibility());

        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_reportIssue).isVisible());
        // Fires the menu item as a tap would; the dialog is added asynchronously under the tag
        // "dialog", so it is polled.
        menu.performIdentifierAction(R.id.action_reportIssue, 0);
        waitUntil(() -> details.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        ReportIssueDialogFragment dialog = (ReportIssueDialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog gets the transaction id as an int argument.
        assertEquals(april.get().get(0).getId(), dialog.requireArguments().getInt("transaction_id"));
        View done = dialog.requireView().findViewById(R.id.done_button);
        // With the text field empty, the tap shows a toast and the dialog stays added.
        done.performClick();
        assertEquals("Please describe the issue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        ((EditText) dialog.requireView().findViewById(R.id.issue_editText)).setText("The amount is wrong");
        done.performClick();
        // A written report removes the dialog once the server has answered, then shows the
        // thank-you toast.
        waitUntil(() -> !dialog.isAdded());
        assertEquals("Thank you, your report has been sent.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every helper builds its client from this, so a failed request ends the test with the error's
     * kind and message.
     */
    private static BaseApi api() {
        return new BaseApi(TestApp.context(), (kind, message) -> {
            throw new AssertionError(kind + ": " + message);
        });
    }

    /** A payment at the shop whose payments wait for the customer's answer. */
    private static Transaction payPending() {
        AtomicReference<Transaction> paid = new AtomicReference<>();
        // Pays 10.00 through the shop's QR code; the result must be Pending for the callers that
        // cancel or confirm it.
        TransactionApi.create(api()).generateTransaction("QR-MC-1003", "10.00", "0", (t, message) -> paid.set(t));
        waitUntil(() -> paid.get() != null);
        assertEquals(Status.Pending, paid.get().getStatus());
        return paid.get();
    }

    /**
     * Reads a transaction back by id, so the tests can check the status that a tap in the UI
     * changed.
     */
    private static Transaction stored(int id) {
        AtomicReference<Transaction> stored = new AtomicReference<>();
        TransactionApi.create(api()).getTransaction(id, (t, message) -> stored.set(t));
        waitUntil(() -> stored.get() != null);
        return stored.get();
    }

    /**
     * Returns the cashback value of the customer's profile, which the tests treat as the balance.
     */
    private static BigDecimal balance() {
        AtomicReference<Order> profile = new AtomicReference<>();
        CustomerApi.create(api()).getProfile("PurchasesTest", (user, message) -> profile.set(user));
        waitUntil(() -> profile.get() != null);
        return profile.get().getCashback();
    }

    /** The month strip once my_purchases_dates has answered. */
    private static ViewPager months(MyPurchasesActivity activity) {
        // The adapter is set only after the dates request has answered, so its presence is the
        // ready signal.
        ViewPager dates = activity.findViewById(R.id.viewpager_dates);
        waitUntil(() -> dates.getAdapter() != null);
        return dates;
    }

    /**
     * The provider is keyed to the activity, so it returns the same instance the fragments
     * observe.
     */
    private static MonthSummary selectedMonth(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(MonthListViewModel.class).getSelectedMonth().getValue();
    }

    /** The list of the first resumed fragment of the given class. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        AtomicReference<RecyclerView> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment counts, so a pager page that is created but not shown is
                // skipped.
                if (type.isInstance(fragment) && fragment.isResumed()) {
                    found.set(fragment.requireView().findViewById(R.id.recyclerView));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static String row(RecyclerView list, int position, int id) {
        // A row must be bound to a view holder before it can be read; a row that is pending or off
        // screen returns null.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
